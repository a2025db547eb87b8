/*
 * Packs a named event and the user's id into one JSON body and posts it.
 */
package org.cocos2dx.javascript.utils;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;

/**
 * Custom analytics events, sent to the game's server.
 */
public class AnalyticsHaiwi {
    private static final AnalyticsHaiwi instance = new AnalyticsHaiwi();

    public static AnalyticsHaiwi getInstance() {
        return instance;
    }

    public void addCustomEvent(String name, JSONObject data) {
        JSONObject params = new JSONObject();
        params.put("app_id", "764");
        params.put("userid", UUtils._openid);
        params.put("event_name", name);
        params.put("event_data", data);
        // Fire and forget: with no callback, the answer and any error are dropped; userid is
        // whatever UUtils holds at send time.
        HttpUtils.http.post("/api.php?act=add_custom_event", params.toJSONString(), null);
    }
}
