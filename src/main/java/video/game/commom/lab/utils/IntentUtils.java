package video.game.commom.lab.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers that never throw.
 */
public class IntentUtils {
    /** Returns the extra, or def when the intent is null or its extras cannot be read. */
    public static boolean getBooleanExtra(Intent intent, String key, boolean def) {
        try {
            return intent == null ? def : intent.getBooleanExtra(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /** Starts the activity, adding NEW_TASK outside an activity; a failure is ignored. */
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
