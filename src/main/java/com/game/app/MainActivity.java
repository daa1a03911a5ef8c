/*
 * Runs the main screen. onCreate inflates the layout into the content frame, pads the version
 * label for notched screens, builds an AdController over four ad views, schedules an update check
 * and a fade of the loading overlay, and routes the launch intent through DeepLinkRouter. The fade
 * ends by removing the overlay and, while the stored protocol flag is 1, showing the protocol
 * dialog. The activity registers with EventBus in onCreate and unregisters in onDestroy, and opens
 * a ProtocolDialog for a stored URL when an OpenWebViewEvent arrives on the main thread. Exiting
 * takes two back presses within a second, and eight taps on the version label toggle engineer mode
 * or copy device identifiers.
 */
package com.game.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.app.ad.AdController;
import com.game.app.ad.AdManager;
import com.game.app.ad.outer.BbAdParamsObj;
import com.game.app.deliver.ExitManager;
import com.game.app.event.OpenWebViewEvent;
import com.game.app.global.AppContext;
import com.game.app.global.AppPreferences;
import com.game.app.update.UpdateManager;
import com.game.app.util.NotchUtils;
import com.game.app.views.ProtocolDialog;

import com.commonview.prompt.ToastPrompter;

import deeplink.DeepLinkRouter;

import settings.ChannelIds;
import settings.DeviceIdHelper;
import settings.SettingsStore;

import engineer.EngineerModeManager;

import service.ServiceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import video.game.commom.lab.logger.DebugLog;
import video.game.commom.lab.system.CommonUtils;
import video.game.commom.lab.utils.IntentUtils;

/**
 * adController, used throughout, is not declared here and so comes from BaseMainActivity, as do
 * getContext and showProtocolDialog.
 */
public class MainActivity extends BaseMainActivity {
    /**
     * Intent extra key: when onNewIntent finds it true, the activity finishes after the intent has
     * been routed.
     */
    public static String EXTRA_FROM_UPGRADE_DIALOG = "is_from_upgrade_dialog";
    private static final String LOG_TAG = "MainActivity";

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always show the toast.
     */
    private long lastBackPressTime = 0;
    private FrameLayout expressAdContainer;
    private FrameLayout bannerAdContainer;
    private FrameLayout floatIconAdContainer;
    private ImageView floatIconAdCloseIcon;
    /**
     * Launch overlay, detached from its parent when the fade ends.
     */
    private View loadingView;

    private TextView versionText;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkRouter.getInstance().route(this, intent);
        if (IntentUtils.getBooleanExtra(intent, EXTRA_FROM_UPGRADE_DIALOG, false)) {
        	finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Inflates the main layout into the system content frame, so later findViewById calls on
        // the activity resolve its views.
        FrameLayout root = this.findViewById(android.R.id.content);
        View.inflate(this, R.layout.activity_main, root);
        loadingView = root.findViewById(R.id.main_loading_view);

        versionText = root.findViewById(R.id.tv_version);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Deferred with post so the check runs after onCreate returns; notched screens get
        // margin_15 of right padding instead of margin_8.
        decorView.post(() -> {
            if (NotchUtils.isNotchScreen(MainActivity.this)) {
                DebugLog.e(LOG_TAG, "isNotchScreen : true");
                versionText.setPadding((int) getResources().getDimension(R.dimen.margin_5), 0, (int) getResources().getDimension(R.dimen.margin_15), 0);
            } else {
                versionText.setPadding((int) getResources().getDimension(R.dimen.margin_5), 0, (int) getResources().getDimension(R.dimen.margin_8), 0);
                DebugLog.e(LOG_TAG, "isNotchScreen : false");
            }
        });
        versionText.setText(BuildInfo.VERSION_NAME);
        // Starts the 500 ms fade of the loading overlay 1700 ms after creation.
        loadingView.postDelayed(MainActivity.this::fadeOutLoadingView, 1700);

        // The settings entry is shown only while the stored engineer_mode_switch flag is on; the
        // version-tap handler below re-reads the flag.
        boolean showSettingEntry = SettingsStore.getInstance().getBoolean("engineer_mode_switch", false);
        findViewById(R.id.id_setting_door).setVisibility(showSettingEntry ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_setting_door).setOnClickListener((v) -> {
            SimpleFragmentActivity.startPage(MainActivity.this, SimpleFragmentActivity.PAGE_SETTING, null);
        });
        // Debug-only toggle: it hides the native ad if one is showing, otherwise shows one built
        // with BbAdParamsObj(301).
        findViewById(R.id.id_show_native_ad).setVisibility(DebugLog.isDebug() ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_show_native_ad).setOnClickListener((v) -> {
            if (adController.isNativeAdShowing()) {
                adController.hideNativeAd();
            } else {
                adController.showNativeAd(new BbAdParamsObj(301));
            }


        });
        findViewById(R.id.id_show_banner_ad).setVisibility(DebugLog.isDebug() ? View.VISIBLE : View.GONE);
        // Shows the banner when its container exists and is not visible, otherwise hides it, so a
        // null container also takes the hide branch.
        findViewById(R.id.id_show_banner_ad).setOnClickListener((v) -> {
            if (bannerAdContainer != null && bannerAdContainer.getVisibility() != View.VISIBLE) {
                adController.showBanner(null);
            } else {
                adController.hideBanner();
            }
        });

        expressAdContainer = findViewById(R.id.express_ad_container);
        bannerAdContainer = findViewById(R.id.banner_ad_container);
        floatIconAdContainer = findViewById(R.id.float_icon_ad_container);
        floatIconAdCloseIcon = findViewById(R.id.float_icon_ad_close_icon_img);

        // Must follow the container lookups above; the button handlers registered earlier reach
        // adController only when tapped, after onCreate has finished.
        adController = new AdController(this, expressAdContainer, bannerAdContainer, floatIconAdContainer, floatIconAdCloseIcon);

        // The update check waits one second after creation.
        window.getDecorView().postDelayed(MainActivity.this::checkForUpdate, 1000);

        initPlaceholder();

        // Tapping the version text 8 times toggles engineer mode or copies device info
        versionText.setOnClickListener((v) -> {
            // The counter has no time limit between taps. On the eighth tap it resets and the
            // settings entry visibility is re-read from SettingsStore, in case it changed.
            tapCount++;
            if (tapCount >= 8) {
                tapCount = 0;
                handleVersionTap();
                findViewById(R.id.id_setting_door).setVisibility(SettingsStore.getInstance().getBoolean("engineer_mode_switch", false) ? View.VISIBLE : View.GONE);
            }
        });

        // The launch intent is routed last, after the views and the ad controller exist.
        DeepLinkRouter.getInstance().route(this, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the channel "norelease" toggles engineer mode; turning it off also clears debug state
     * and sets four stored switches to false. Any other channel copies the device ID and both
     * channel IDs to the clipboard and shows them in a toast, for example "UDID : x\nCHANNELID :
     * y\nCHANNELID2 : z".
     */
    private void handleVersionTap() {
        if (TextUtils.equals(ChannelIds.channelId, "norelease")) {
            if (!EngineerModeManager.isEnabled()) {
                EngineerModeManager.setEnabled(true);
                ToastPrompter.getInstance().show(MainActivity.this, "工程模式 已打开");
            } else {
                EngineerModeManager.clearDebugState();
                EngineerModeManager.setEnabled(false);
                SettingsStore.getInstance().putBoolean("debug_mode", false);
                SettingsStore.getInstance().putBoolean("test_env_switch", false);
                SettingsStore.getInstance().putBoolean("Net_encryption_toggle", false);
                SettingsStore.getInstance().putBoolean("kg_not_use_https", false);

                ToastPrompter.getInstance().show(MainActivity.this, "工程模式 已关闭");
            }

        } else {
            String deviceID = DeviceIdHelper.getDeviceId(AppContext.getContext());
            String channel = ChannelIds.channelId;
            String channel2 = ChannelIds.channelId2;
            String show = "UDID : " + deviceID + "\n" + "CHANNELID : " + channel + "\n" + "CHANNELID2 : " + channel2;
            CommonUtils.copyWordsToClipboard(getContext(), show);
            ToastPrompter.getInstance().show(getContext(), show + "\n复制成功,可以去粘贴了");
        }
    }

    /**
     * Fades the overlay from opaque to transparent over 500 ms. When the fade ends, the overlay is
     * detached, and the protocol dialog is shown if preference bb_protocol_dialog is 1, which is
     * also its default when unset.
     */
    private void fadeOutLoadingView() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);

        loadingView.setAnimation(animation);
        loadingView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup root = (ViewGroup) loadingView.getParent();
                root.removeView(loadingView);

                boolean needDialog = AppPreferences.getInstance().getInt("bb_protocol_dialog", 1) == 1;
                if (needDialog) {
                    showProtocolDialog();
                }
            }
        });
    }

    private void initPlaceholder() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations removes the transition when this activity is left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Ad and service teardown runs before super.onDestroy; EventBus unregistration comes after
        // it.
        AdManager.getInstance().destroy();
        ServiceManager.getInstance().stopAll();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * SERVICE, PRIVACY and ABOUT each read their own preference key and title string. An empty or
     * missing URL returns early, with a toast only in debug builds. Any other event type leaves
     * url null, so no dialog opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWebViewEvent(OpenWebViewEvent event) {
        String title = null, url = null;
        if (event.eventType == OpenWebViewEvent.EventType.SERVICE) {
            url = AppPreferences.getInstance().getString("bb_protocol_service", "");
            if (TextUtils.isEmpty(url)) {
                if (DebugLog.isDebug()) {
                    ToastPrompter.getInstance().show(MainActivity.this, "云配url is null");
                }
                return;
            }
            title = getResources().getString(R.string.kg_user_register_protocol_title);
        }
        if (event.eventType == OpenWebViewEvent.EventType.PRIVACY) {
            url = AppPreferences.getInstance().getString("bb_protocol_policy", "");
            if (TextUtils.isEmpty(url)) {
                if (DebugLog.isDebug()) {
                    ToastPrompter.getInstance().show(MainActivity.this, "云配url is null");
                }
                return;
            }
            title = getResources().getString(R.string.kg_user_register_privacy_title);
        }
        if (event.eventType == OpenWebViewEvent.EventType.ABOUT) {
            url = AppPreferences.getInstance().getString("bb_protocol_aboutus", "");
            if (TextUtils.isEmpty(url)) {
                if (DebugLog.isDebug()) {
                    ToastPrompter.getInstance().show(MainActivity.this, "云配url is null");
                }
                return;
            }
            title = getResources().getString(R.string.kg_user_register_privacy_about);
        }
        if (!TextUtils.isEmpty(url)) {
            new ProtocolDialog.ProtocolDialogBuilder(this)
                    .setContent(url).setTitle(title)
                    .build().show();
        }
    }

    private void checkForUpdate() {
        UpdateManager.getInstance().checkUpdate(this, new UpdateManager.UpdateListener() {
            @Override
            public void onUpdateAvailable() {
            }

            @Override
            public void onNoUpdate() {
            }
        });
    }

    /**
     * Count of version-label taps since the last reset; it is not saved, so it restarts at 0
     * whenever the activity is recreated.
     */
    private int tapCount = 0;

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a back key counts, so held-key repeats and ACTION_UP do
        // not trigger it twice; the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handleBackPress();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void handleBackPress() {
        // A press more than 1000 ms after the last toast shows the toast again and restarts the
        // window. For example, presses at T and T+800 exit the app, while presses at T and T+1500
        // only show the toast twice.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            Toast.makeText(this, getResources().getText(R.string.sys_toast_exit_waring), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ExitManager.getInstance().exitApp();
            finish();
        }
    }
}
