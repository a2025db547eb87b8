// Stand-in for the game engine's JavaScript side, which is not rebuilt here: it records what the
// app tells it.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    /**
     * Only records the script, where Cocos2d-x evaluates it in the JavaScript engine.
     */
    public static void evalString(String script) {
        evaluated.add(script);
    }
}
