/*
 * Lists running services through ActivityManager and stops those whose component belongs to this
 * package, using the context that AppContext set at start.
 */
package service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.game.app.global.AppContext;

/**
 * Stops the app's services.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** Stops every running service of this app's package. */
    public void stopAll() {
        Context context = AppContext.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (context.getPackageName().equals(info.service.getPackageName())) {
                // An explicit intent built from the running component's name stops that exact
                // service.
                context.stopService(new Intent().setComponent(info.service));
            }
        }
    }
}
