/*
 * Singleton that reads an intent's data URI and, for the gameapp scheme, opens the
 * SimpleFragmentActivity page that matches the host.
 */
package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.game.app.SimpleFragmentActivity;

/**
 * Opens the pages named by gameapp:// links.
 */
public class DeepLinkRouter {
    private static final DeepLinkRouter INSTANCE = new DeepLinkRouter();

    public static DeepLinkRouter getInstance() {
        return INSTANCE;
    }

    /** gameapp://feedback and gameapp://user open their pages; anything else is left alone. */
    public void route(Activity activity, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // A null intent, missing data or another scheme returns with no action; the scheme check
        // is case-sensitive.
        if (data == null || !"gameapp".equals(data.getScheme())) {
            return;
        }
        if ("feedback".equals(data.getHost())) {
            SimpleFragmentActivity.startPage(activity, SimpleFragmentActivity.PAGE_FEEDBACK, null);
        } else if ("user".equals(data.getHost())) {
            SimpleFragmentActivity.startPage(activity, SimpleFragmentActivity.PAGE_USER, null);
        }
    }
}
