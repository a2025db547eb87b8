/*
 * Every entry point goes through call, with the target's class name, its method name and its exact
 * parameter types.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.util.Log;

import wendu.dsbridge.CompletionHandler;

/**
 * Reaches the billing module and the engine's JavaScript side, which are loaded beside the app,
 * by reflection.
 */
public class ReflectionCallUtil {
    static final String BILLING = "org.cocos2dx.javascript.pay.GoogleBilling";
    static final String JS_BRIDGE = "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge";

    /** productInfo is "pid:::orderId"; the billing answer is JSON with errcode, token and msg. */
    public static void onGooglePay(Activity activity, String productInfo, int type, CompletionHandler<String> handler) {
        // type is boxed into the argument array and unboxed by invoke to match int.class.
        call(BILLING, "pay", new Class<?>[]{Activity.class, String.class, int.class, CompletionHandler.class},
                activity, productInfo, type, handler);
    }

    public static void onGoogleSubscribe(Activity activity, String productId, String planId, CompletionHandler<String> handler) {
        call(BILLING, "subscribe", new Class<?>[]{Activity.class, String.class, String.class, CompletionHandler.class},
                activity, productId, planId, handler);
    }

    public static void registerLaunchBillingFlowHandler(CompletionHandler<String> handler) {
        call(BILLING, "setLaunchBillingFlowHandler", new Class<?>[]{CompletionHandler.class}, handler);
    }

    public static void notificationLostOrderCheckOver() {
        // Runs the script string on the engine's side, which emits lostOrderCheckOver there.
        call(JS_BRIDGE, "evalString", new Class<?>[]{String.class}, "cc.game.emit('lostOrderCheckOver')");
    }

    /**
     * Looks up a public static method by its exact parameter types and invokes it with no
     * receiver. A missing class or method, a type mismatch or an exception thrown by the target is
     * only logged, so callers get no sign of it, and a handler passed in may never be called.
     */
    private static void call(String className, String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            Log.e("ReflectionCallUtil", className + "." + method, e);
        }
    }
}
