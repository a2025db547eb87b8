/*
 * One static field, shared across the app, holding a timestamp.
 */
package org.cocos2dx.javascript.utils;

public class CCJsApi {
    /** When the game's side was last touched; 0 once the mall is left. */
    public static long toucheTime = 0;
}
