/*
 * Wraps the app's "persistence_data" preferences file as a singleton: the game list request
 * throttle, the navigate list, a running play duration and the device's temporary open id.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.MyApplication;

/**
 * What the app keeps between runs, in SharedPreferences.
 */
public class PersistenceData {
    /** The game list is asked of the server at most once in this interval. */
    public static final long GAME_LIST_INTERVAL = 10 * 60 * 1000;
    private static final PersistenceData instance = new PersistenceData();

    public static PersistenceData getInstance() {
        return instance;
    }

    public Context getContext() {
        return MyApplication.getContext();
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences("persistence_data", Context.MODE_PRIVATE);
    }

    public boolean isAllowRequstGameList() {
        // Ten minutes is 600,000 ms; with no stored time the default 0 makes the first call true,
        // and it stays true until updateRequstGameListTime records a request.
        return System.currentTimeMillis() - preferences().getLong("game_list_time", 0) >= GAME_LIST_INTERVAL;
    }

    public void updateRequstGameListTime() {
        preferences().edit().putLong("game_list_time", System.currentTimeMillis()).apply();
    }

    public void setNavigateList(String navigateList) {
        preferences().edit().putString("navigate_list", navigateList).apply();
    }

    public void statisticalsDuration(int seconds) {
        // Adds to the stored total; apply updates the in-memory value at once, so back-to-back
        // calls accumulate.
        preferences().edit().putLong("duration", preferences().getLong("duration", 0) + seconds).apply();
    }

    public String getTempOpenId() {
        return preferences().getString("temp_openid", null);
    }

    public void setTempOpenId(String openid) {
        preferences().edit().putString("temp_openid", openid).apply();
    }
}
