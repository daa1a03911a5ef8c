package com.game.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Display cutout check.
 */
public class NotchUtils {
    /** Whether the window has a display cutout; false before API 28 or while not attached. */
    public static boolean isNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
