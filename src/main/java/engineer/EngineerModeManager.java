package engineer;

import com.game.app.BuildInfo;

import settings.SettingsStore;
import video.game.commom.lab.logger.DebugLog;

/**
 * Engineer mode switch, stored under "engineer_mode_switch".
 */
public class EngineerModeManager {
    private static final String KEY = "engineer_mode_switch";

    public static boolean isEnabled() {
        return SettingsStore.getInstance().getBoolean(KEY, false);
    }

    public static void setEnabled(boolean enabled) {
        SettingsStore.getInstance().putBoolean(KEY, enabled);
    }

    /** Sets the log switch back to the build's default. */
    public static void clearDebugState() {
        DebugLog.setDebug(BuildInfo.DEBUG);
    }
}
