/*
 * Static wrappers that forward each call, with its arguments unchanged, to the one shared
 * HttpBase.
 */
package com.example.littleGame.utils;

import android.app.Activity;

import com.example.littleGame.http.HttpBase;
import com.example.littleGame.http.MainHttp;

import wendu.dsbridge.CompletionHandler;

/**
 * The screens' way to the game's server: each call goes to the app's one MainHttp.
 */
public class HttpUtils {
    /**
     * Made when the class loads and shared by every caller, including AnalyticsHaiwi, which posts
     * through it directly.
     */
    public static final HttpBase http = new MainHttp();

    public static void androidLogin(HttpResponseCall call) {
        http.androidLogin(call);
    }

    public static void rechrgeInfo(HttpResponseCall call, int mydataVersion) {
        http.rechrgeInfo(call, mydataVersion);
    }

    public static void payLogic_other_google(String productInfo, CompletionHandler<String> resultCall, Activity activity) {
        http.payLogic_other_google(productInfo, resultCall, activity);
    }

    public static void findUserBack(HttpResponseCall call) {
        http.findUserBack(call);
    }
}
