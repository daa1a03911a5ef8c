/*
 * Compares a version code and download URL, stored in AppPreferences, with the running build. If
 * the stored code is higher, it shows an upgrade dialog and reports onUpdateAvailable. Otherwise
 * it reports onNoUpdate without any dialog.
 */
package com.game.app.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.game.app.BuildInfo;
import com.game.app.MainActivity;
import com.game.app.global.AppPreferences;

import video.game.commom.lab.utils.IntentUtils;

/**
 * Checks the cloud config for a newer version.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public interface UpdateListener {
        void onUpdateAvailable();

        void onNoUpdate();
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** A newer "bb_update_version_code" shows the upgrade dialog, whose confirm opens "bb_update_url". */
    public void checkUpdate(Activity activity, UpdateListener listener) {
        int versionCode = AppPreferences.getInstance().getInt("bb_update_version_code", 0);
        String url = AppPreferences.getInstance().getString("bb_update_url", "");
        // Only a strictly higher code counts: a stored 12 against build 11 shows the dialog, while
        // 11 against 11 does not. An unset key reads as 0.
        if (versionCode <= BuildInfo.VERSION_CODE) {
            listener.onNoUpdate();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("有新版本可用，是否立即升级？")
                .setPositiveButton("立即升级", (dialog, which) -> {
                    // Confirming opens the stored URL, then starts MainActivity with
                    // EXTRA_FROM_UPGRADE_DIALOG set to true.
                    IntentUtils.safeStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    IntentUtils.safeStartActivity(activity, new Intent(activity, MainActivity.class)
                            .putExtra(MainActivity.EXTRA_FROM_UPGRADE_DIALOG, true));
                })
                .setNegativeButton("以后再说", null)
                .show();
        // Called as soon as the dialog is shown, before the user picks a button.
        listener.onUpdateAvailable();
    }
}
