// Stand-in for the Google Play billing module, which is not rebuilt here. It answers every
// purchase as unpaid; only a test's own call to setPaidToken makes it answer paid, with that token.
package org.cocos2dx.javascript.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class GoogleBilling {
    /** What each billing flow was launched for: "pid:::orderId", or "pid;;;plan" for a subscription. */
    public static final List<String> launched = new ArrayList<>();
    private static String paidToken;
    private static CompletionHandler<String> launchBillingFlowHandler;

    public static void setPaidToken(String token) {
        paidToken = token;
    }

    public static void setLaunchBillingFlowHandler(CompletionHandler<String> handler) {
        launchBillingFlowHandler = handler;
    }

    public static void pay(Activity activity, String productInfo, int type, CompletionHandler<String> handler) {
        launch(productInfo, handler);
    }

    public static void subscribe(Activity activity, String productId, String planId, CompletionHandler<String> handler) {
        launch(productId + ";;;" + planId, handler);
    }

    private static void launch(String what, CompletionHandler<String> handler) {
        launched.add(what);
        if (launchBillingFlowHandler != null) {
            launchBillingFlowHandler.complete(what);
        }
        JSONObject result = new JSONObject();
        if (paidToken == null) {
            result.put("errcode", 3);
            result.put("msg", "Billing unavailable: the purchase was not paid.");
        } else {
            result.put("errcode", 0);
            result.put("token", paidToken);
        }
        handler.complete(result.toJSONString());
    }
}
