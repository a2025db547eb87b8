/*
 * Writes string items into the "local_storage" preferences file.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage that the game's side reads back, kept in SharedPreferences.
 */
public class LocalStorageHelp {
    private final SharedPreferences preferences;

    private LocalStorageHelp(Context context) {
        preferences = context.getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; all of them share the same file, so an item set through
     * one is seen by the others.
     */
    public static LocalStorageHelp getInstance(Context context) {
        return new LocalStorageHelp(context);
    }

    public void setItem(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
