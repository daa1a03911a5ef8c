/*
 * Singleton for the int and string values used by the consent dialog, the update check and login.
 * Each call looks the file up through AppContext.getContext(), so it works only after
 * AppContext.onCreate has run.
 */
package com.game.app.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App values, including the cloud config, kept in the SharedPreferences file "app_prefs".
 */
public class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk in the background; a get right after already sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
