package video.game.commom.lab.logger;

import android.util.Log;

/**
 * Log wrapper. e/i/w print only while the debug switch is on; the app sets the switch at start.
 */
public final class DebugLog {
    private static volatile boolean debug = false;

    private DebugLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
