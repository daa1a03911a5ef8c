/*
 * Singleton for the boolean switches that AppContext reads at start and that SettingsFragment and
 * EngineerModeManager change. The file is looked up through AppContext.getContext() on each call,
 * so calls work only once AppContext.onCreate has set it.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.app.global.AppContext;

/**
 * Debug and engineer switches, kept in the SharedPreferences file "settings".
 */
public class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
