/*
 * Opens SimpleFragmentActivity pages the way the app does, from the settings entry of MainActivity
 * or from gameapp deep links. It checks each page's title, switches and form handling. page()
 * builds the activity from the last intent MainActivity started, so each test launches first and
 * then follows that intent. SWITCHES and KEYS are parallel arrays: the view ids and the preference
 * keys they store.
 */
package com.game.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import video.game.commom.lab.logger.DebugLog;

@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentActivityTest extends AppTestBase {
    private static final int[] SWITCHES = {R.id.switch_debug_mode, R.id.switch_test_env, R.id.switch_net_encryption, R.id.switch_not_use_https};
    private static final String[] KEYS = {"debug_mode", "test_env_switch", "Net_encryption_toggle", "kg_not_use_https"};

    private SimpleFragmentActivity settingsPage() {
        // Engineer mode makes the settings entry visible. test_env_switch starts true, so the page
        // must show index 1 checked and the rest unchecked.
        prefs("settings").edit().putBoolean("engineer_mode_switch", true).putBoolean("test_env_switch", true).commit();
        MainActivity a = launch();
        View door = a.findViewById(R.id.id_setting_door);
        assertEquals(View.VISIBLE, door.getVisibility());
        door.performClick();
        return page(a);
    }

    @Test
    public void settingEntryOpensSettingsPage() {
        SimpleFragmentActivity s = settingsPage();
        assertEquals("设置", s.getSupportActionBar().getTitle().toString());
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchCompat sw = s.findViewById(SWITCHES[i]);
            assertEquals(View.VISIBLE, sw.getVisibility());
            assertEquals(KEYS[i], i == 1, sw.isChecked());
        }
    }

    @Test
    public void settingsSwitchesStoreTheirKeysAndDebugSetsLog() {
        DebugLog.setDebug(false);
        SimpleFragmentActivity s = settingsPage();
        for (int i = 0; i < SWITCHES.length; i++) {
            // One click flips each switch: index 1 goes from true to false, the others from false
            // to true.
            s.findViewById(SWITCHES[i]).performClick();
            assertEquals(KEYS[i], i != 1, prefs("settings").getBoolean(KEYS[i], false));
        }
        // Turning the debug switch on also sets the log flag, and a second click clears it.
        assertTrue(DebugLog.isDebug());
        s.findViewById(R.id.switch_debug_mode).performClick();
        assertFalse(DebugLog.isDebug());
    }

    @Test
    public void feedbackLinkOpensPageThatSendsText() {
        SimpleFragmentActivity s = page(start("gameapp://feedback").get());
        assertEquals("意见反馈", s.getSupportActionBar().getTitle().toString());
        ((EditText) s.findViewById(R.id.feedback_text)).setText("  ");
        // Input of spaces only counts as empty: a toast is shown and no send intent is started.
        s.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        ((EditText) s.findViewById(R.id.feedback_text)).setText(" 很好玩 ");
        s.findViewById(R.id.feedback_send).performClick();
        Intent send = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is trimmed of its surrounding spaces.
        assertEquals("很好玩", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void userLinkOpensSignInPage() {
        SimpleFragmentActivity s = page(start("gameapp://user").get());
        assertFalse(s.getSupportActionBar().isShowing());
        // The sign-in page hides the action bar and paints the status bar an opaque light grey.
        assertEquals(0xFFF5F5F5, s.getWindow().getStatusBarColor());
        s.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        ((EditText) s.findViewById(R.id.login_phone)).setText("13800000000");
        s.findViewById(R.id.login_submit).performClick();
        // The stored user id is the phone number prefixed with "uid_", and the page closes after
        // saving it.
        assertEquals("uid_13800000000", prefs("app_prefs").getString("user_id", null));
        assertTrue(s.isFinishing());
    }
}
