/*
 * Adds each session's seconds to a per-game total in the "game_time" preferences file, keyed by
 * app id.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.MyApplication;

/**
 * The total time played per game, in seconds, kept in SharedPreferences.
 */
public class CountGameTime {
    private static final CountGameTime instance = new CountGameTime();

    public static CountGameTime getInstance() {
        return instance;
    }

    public void AddGameTime(String appId, long seconds) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("game_time", Context.MODE_PRIVATE);
        // A game with no entry starts from 0, so the first call stores the seconds as given.
        preferences.edit().putLong(appId, preferences.getLong(appId, 0) + seconds).apply();
    }
}
