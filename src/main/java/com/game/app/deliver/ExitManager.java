package com.game.app.deliver;

import android.os.Process;

/**
 * Ends the app.
 */
public class ExitManager {
    private static final ExitManager INSTANCE = new ExitManager();

    public static ExitManager getInstance() {
        return INSTANCE;
    }

    /** Kills the app's process. */
    public void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
