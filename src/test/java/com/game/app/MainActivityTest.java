/*
 * Drives MainActivity through Robolectric and checks what the user sees. It covers the loading
 * fade, the consent dialog and its links, web-page events, the version-label tap counter, the
 * debug ad buttons, the update prompt, deep-link routing, double back to exit, and teardown on
 * destroy. Timing checks use idleTo against the launch instant. Dialogs are read from the latest
 * one shown and toasts from ShadowToast. Channel and debug flags are set in each test before
 * launch, on top of the base class reset.
 */
package com.game.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.app.event.OpenWebViewEvent;
import com.game.app.update.UpdateManager;
import com.game.app.views.ProtocolDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import settings.ChannelIds;
import video.game.commom.lab.logger.DebugLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The four keys in the "settings" file that switching engineer mode off is expected to reset
     * to false.
     */
    private static final String[] SWITCHES = {"debug_mode", "test_env_switch", "Net_encryption_toggle", "kg_not_use_https"};

    /**
     * Each performClick on the version label counts as one tap; tests use 8 to reach the toggle
     * and 7 to stay one short of it.
     */
    private static void tap(MainActivity a, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(R.id.tv_version).performClick();
        }
    }

    /**
     * Sends a down event with the given repeat count, then an up; repeat 1 stands for a held key
     * that auto-repeats.
     */
    private static void back(MainActivity a, int repeat) {
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    private static void click(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Runs posts queued by the click at the current time before the caller asserts.
        idle(0);
    }

    private static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void startFadesLoadingAndShowsVersionWithoutDebugEntries() {
        MainActivity a = launch();
        View loading = a.findViewById(R.id.main_loading_view);
        // 1699 and 2300 bracket the fade: the loading view must still be attached just before 1.7
        // s and removed by 2.3 s after launch.
        idleTo(1699);
        assertNotNull(loading.getParent());
        idleTo(2300);
        assertNull(loading.getParent());
        assertEquals("1.1.5", text(a, R.id.tv_version));
        // With debug off and no stored engineer mode, these entries must stay hidden.
        for (int id : new int[] {R.id.id_setting_door, R.id.id_show_native_ad, R.id.id_show_banner_ad}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void consentAfterFadeNotShownAgainOnceAgreed() {
        ActivityController<MainActivity> c = start(null);
        idleTo(1699);
        // The consent dialog may appear only once the loading view is gone.
        assertNull(dialog());
        idleTo(2300);
        assertNull(c.get().findViewById(R.id.main_loading_view));
        Dialog consent = dialog();
        assertTrue(consent.isShowing());
        click(consent, AlertDialog.BUTTON_POSITIVE);
        assertFalse(consent.isShowing());
        c.pause().stop().destroy();
        launch();
        idle(2300);
        // assertSame passes only if the second launch showed no new dialog, since the latest
        // dialog is still the one already agreed to.
        assertSame(consent, dialog());
    }

    @Test
    public void consentDeclineExitsApp() {
        MainActivity a = launch();
        idle(2300);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertTrue(killed());
    }

    @Test
    public void consentLinkOpensProtocolPage() {
        // The consent link reads its URL from this key in "app_prefs", so the value is stored
        // before launch.
        prefs("app_prefs").edit().putString("bb_protocol_service", "https://x/service").commit();
        launch();
        idle(2300);
        dialog().findViewById(R.id.protocol_service_link).performClick();
        Dialog page = dialog();
        assertTrue(page instanceof ProtocolDialog);
        assertEquals("用户协议", text(page, R.id.protocol_title));
        assertEquals("https://x/service", shadowOf((WebView) page.findViewById(R.id.protocol_web)).getLastLoadedUrl());
        page.findViewById(R.id.protocol_close).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void webEventsOpenTheirPageAndEmptyUrlToastsOnlyInDebug() {
        launch();
        OpenWebViewEvent.EventType[] types = OpenWebViewEvent.EventType.values();
        String[] keys = {"bb_protocol_service", "bb_protocol_policy", "bb_protocol_aboutus"};
        String[] titles = {"用户协议", "隐私政策", "关于我们"};
        for (OpenWebViewEvent.EventType t : types) {
            EventBus.getDefault().post(new OpenWebViewEvent(t));
        }
        // With debug off and no stored URLs, posting every event type shows neither a dialog nor a
        // toast.
        assertNull(dialog());
        assertEquals(0, ShadowToast.shownToastCount());
        DebugLog.setDebug(true);
        for (int i = 0; i < 3; i++) {
            // In debug mode an empty stored URL gives one toast per event and still no page; the
            // count rises by one each round.
            prefs("app_prefs").edit().putString(keys[i], "").commit();
            EventBus.getDefault().post(new OpenWebViewEvent(types[i]));
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("云配url is null", ShadowToast.getTextOfLatestToast());
        }
        assertNull(dialog());
        // Index i pairs each event type with its preference key and page title, in the order of
        // EventType.values().
        for (int i = 0; i < 3; i++) {
            prefs("app_prefs").edit().putString(keys[i], "https://x/" + i).commit();
            EventBus.getDefault().post(new OpenWebViewEvent(types[i]));
            assertEquals(titles[i], text(dialog(), R.id.protocol_title));
            assertEquals("https://x/" + i, shadowOf((WebView) dialog().findViewById(R.id.protocol_web)).getLastLoadedUrl());
        }
    }

    @Test
    public void eightTapsTurnEngineerModeOnInNorelease() {
        // Only the "norelease" channel makes the taps toggle engineer mode; another channel copies
        // ids instead, as a later test shows.
        ChannelIds.channelId = "norelease";
        MainActivity a = launch();
        // Seven taps leave no toast; the eighth turns the mode on.
        tap(a, 7);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(a, 1);
        assertEquals("工程模式 已打开", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_setting_door).getVisibility());
        assertTrue(prefs("settings").getBoolean("engineer_mode_switch", false));
    }

    @Test
    public void engineerModeOffResetsTheFourSwitches() {
        ChannelIds.channelId = "norelease";
        // Engineer mode and all four switches start true, so the test can see each one reset.
        SharedPreferences.Editor e = prefs("settings").edit().putBoolean("engineer_mode_switch", true);
        for (String k : SWITCHES) {
            e.putBoolean(k, true);
        }
        e.commit();
        DebugLog.setDebug(true);
        MainActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_setting_door).getVisibility());
        tap(a, 8);
        assertEquals("工程模式 已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.id_setting_door).getVisibility());
        assertFalse(prefs("settings").getBoolean("engineer_mode_switch", true));
        for (String k : SWITCHES) {
            assertFalse(k, prefs("settings").getBoolean(k, true));
        }
        // Switching engineer mode off also clears the debug log flag set before launch.
        assertFalse(DebugLog.isDebug());
    }

    @Test
    public void eightTapsInOtherChannelsCopyDeviceAndChannelIds() {
        ChannelIds.channelId = "fkzyz";
        ChannelIds.channelId2 = "code2";
        MainActivity a = launch();
        tap(a, 8);
        // The clipboard holds the device id, "null" here, and both channel ids, one per line; the
        // toast adds one more line after them.
        String ids = "UDID : null\nCHANNELID : fkzyz\nCHANNELID2 : code2";
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ids, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ids + "\n复制成功,可以去粘贴了", ShadowToast.getTextOfLatestToast());
        // In this channel the taps do not store engineer mode.
        assertFalse(prefs("settings").getBoolean("engineer_mode_switch", false));
    }

    @Test
    public void debugButtonsShowAndHideNativeAdAndBanner() {
        DebugLog.setDebug(true);
        MainActivity a = launch();
        // Each row holds the button id, the container id and the slot number expected in the
        // placeholder text.
        int[][] cases = {{R.id.id_show_native_ad, R.id.express_ad_container, 301}, {R.id.id_show_banner_ad, R.id.banner_ad_container, 302}};
        for (int[] c : cases) {
            View button = a.findViewById(c[0]);
            ViewGroup box = a.findViewById(c[1]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertEquals(View.VISIBLE, box.getVisibility());
            assertEquals("广告位 " + c[2], ((TextView) box.getChildAt(0)).getText().toString());
            button.performClick();
            assertEquals(View.GONE, box.getVisibility());
            // The second click hides the container and removes the placeholder view.
            assertEquals(0, box.getChildCount());
        }
    }

    @Test
    public void updateCheckOneSecondInOffersNewerVersion() {
        // A stored version code one above the build's counts as newer; the download URL is read
        // from the same file.
        prefs("app_prefs").edit().putInt("bb_update_version_code", BuildInfo.VERSION_CODE + 1)
                .putString("bb_update_url", "https://x/app.apk").commit();
        MainActivity a = launch();
        // The check runs one second after launch: there is no dialog at 999 ms and one by 1100 ms.
        idleTo(999);
        assertNull(dialog());
        idleTo(1100);
        AlertDialog d = (AlertDialog) dialog();
        assertEquals("立即升级", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Accepting starts two activities in this order: MainActivity again with the upgrade
        // extra, then a VIEW intent on the download URL.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(MainActivity.EXTRA_FROM_UPGRADE_DIALOG, false));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x/app.apk", view.getDataString());
    }

    @Test
    public void updateCheckSameVersionIsNoUpdateLaterDismisses() {
        MainActivity a = launch();
        boolean[] got = new boolean[2];
        UpdateManager.UpdateListener l = new UpdateManager.UpdateListener() {
            public void onUpdateAvailable() { got[0] = true; }
            public void onNoUpdate() { got[1] = true; }
        };
        // An equal version code calls onNoUpdate and shows nothing; one higher calls
        // onUpdateAvailable and shows the prompt.
        prefs("app_prefs").edit().putInt("bb_update_version_code", BuildInfo.VERSION_CODE).commit();
        UpdateManager.getInstance().checkUpdate(a, l);
        assertTrue(got[1] && !got[0]);
        assertNull(dialog());
        prefs("app_prefs").edit().putInt("bb_update_version_code", BuildInfo.VERSION_CODE + 1).commit();
        UpdateManager.getInstance().checkUpdate(a, l);
        assertTrue(got[0]);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // The negative button only dismisses the prompt; no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void newIntentRoutesThenUpgradeExtraFinishes() {
        ActivityController<MainActivity> c = start(null);
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gameapp://user")));
        // The host of the link picks the page, and the "who" extra carries its constant.
        assertEquals(SimpleFragmentActivity.PAGE_USER, shadowOf(c.get()).getNextStartedActivity().getIntExtra("who", 0));
        assertFalse(c.get().isFinishing());
        // With the upgrade extra set, the activity still routes the link and then finishes.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gameapp://feedback"))
                .putExtra(MainActivity.EXTRA_FROM_UPGRADE_DIALOG, true));
        assertEquals(SimpleFragmentActivity.PAGE_FEEDBACK, shadowOf(c.get()).getNextStartedActivity().getIntExtra("who", 0));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void launchLinksRouteFeedbackAndUserOnly() {
        // Engineer mode is stored on first, and even so the settings link starts no page.
        prefs("settings").edit().putBoolean("engineer_mode_switch", true).commit();
        String[] links = {"gameapp://feedback", "gameapp://user", "gameapp://settings", "gameapp://other", "http://feedback"};
        // 0 marks links that start no page: the settings and unknown hosts, and the http link with
        // a matching host.
        int[] pages = {SimpleFragmentActivity.PAGE_FEEDBACK, SimpleFragmentActivity.PAGE_USER, 0, 0, 0};
        for (int i = 0; i < links.length; i++) {
            // Each loop builds a new activity, so the next started intent belongs to that launch
            // alone.
            Intent next = shadowOf(start(links[i]).get()).getNextStartedActivity();
            assertEquals(links[i], pages[i], next == null ? 0 : next.getIntExtra("who", 0));
        }
    }

    @Test
    public void backOnceWarnsTwiceWithinASecondExits() {
        MainActivity a = launch();
        // The two presses come with no clock advance between them, so they fall inside the
        // one-second window.
        back(a, 0);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(killed() || a.isFinishing());
        back(a, 0);
        assertTrue(killed());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.game.app")
    public void backAfterTheWindowWarnsAgainAndHeldKeyDoesNotCount() {
        // Instrumented, the app's System.currentTimeMillis is SystemClock's, which starts near 0.
        MainActivity a = launch();
        idleTo(2300);
        back(a, 0);
        // 1001 ms is just past the one-second window, so the next press warns again instead of
        // exiting.
        idle(1001);
        back(a, 0);
        // A press with repeat 1 is not counted, which leaves two toasts in total and no exit.
        back(a, 1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(killed() || a.isFinishing());
    }

    @Test
    public void destroyTearsDownAdsServicesAndEventBus() {
        DebugLog.setDebug(true);
        ActivityController<MainActivity> c = start(null);
        MainActivity a = c.get();
        a.findViewById(R.id.id_show_native_ad).performClick();
        View ad = ((ViewGroup) a.findViewById(R.id.express_ad_container)).getChildAt(0);
        // Two running services are faked, one in this package and one in another app; destroy is
        // expected to stop only the first.
        ComponentName mine = new ComponentName(a, "com.game.app.SyncService");
        ActivityManager.RunningServiceInfo s1 = new ActivityManager.RunningServiceInfo();
        s1.service = mine;
        ActivityManager.RunningServiceInfo s2 = new ActivityManager.RunningServiceInfo();
        s2.service = new ComponentName("other.app", "other.app.Service");
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(s1, s2));
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
        ContextWrapper app = RuntimeEnvironment.getApplication();
        assertEquals(mine, shadowOf(app).getNextStoppedService().getComponent());
        // The second poll is null, so the other app's service was not stopped.
        assertNull(shadowOf(app).getNextStoppedService());
        MainActivity again = launch();
        again.findViewById(R.id.id_show_native_ad).performClick();
        // A fresh launch builds a new ad view rather than reusing the destroyed activity's view.
        assertNotSame(ad, ((ViewGroup) again.findViewById(R.id.express_ad_container)).getChildAt(0));
    }
}
