/*
 * Shared base for the app tests. It resets static debug and channel state before each test,
 * launches MainActivity from the launcher or a deep-link intent, and keeps every launched activity
 * so it can be unregistered from the default EventBus afterwards. launchedAt anchors timed waits,
 * so idleTo targets count from the latest launch. Small helpers read preferences, the latest
 * dialog and TextView text.
 */
package com.game.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import settings.ChannelIds;
import video.game.commom.lab.logger.DebugLog;

/** Launches the app as it joins itself: the manifest's Application, MainActivity from an intent. */
public abstract class AppTestBase {
    /**
     * Holds each activity built by start until leaveEventBus, so a registration on the
     * process-wide default EventBus does not carry into the next test.
     */
    private final List<Activity> started = new ArrayList<>();
    private long launchedAt;

    @Before
    public void baseState() {
        DebugLog.setDebug(false);
        ChannelIds.channelId = "fkzyz";
        ChannelIds.channelId2 = "fkzyz";
        // Clears the killed-process record so that a kill from an earlier test cannot satisfy a
        // later check.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void leaveEventBus() {
        for (Activity a : started) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    /** The launcher intent when link is null, else a VIEW intent on the link. */
    ActivityController<MainActivity> start(String link) {
        Context app = RuntimeEnvironment.getApplication();
        // Read before setup runs, so delays scheduled during create are counted from this instant.
        launchedAt = SystemClock.uptimeMillis();
        Intent intent = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c.get());
        return c;
    }

    MainActivity launch() {
        return start(null).get();
    }

    /** Builds the page that the activity started last. */
    static SimpleFragmentActivity page(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleFragmentActivity.class, next).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper up to ms after the last launch. */
    void idleTo(long ms) {
        // Example: launch at uptime 100 and now at 400 after setup; idleTo(1699) idles 1399 ms and
        // reaches 1799, which is launch plus 1699.
        idle(launchedAt + ms - SystemClock.uptimeMillis());
    }

    static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Object in, int id) {
        // in must be an Activity or a Dialog; any other object fails the cast.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id))).getText().toString();
    }
}
