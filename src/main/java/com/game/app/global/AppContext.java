/*
 * Application that keeps its context in a static field for the rest of the app. At process start
 * it then sets the log switch, the two channel ids and the ad assistant.
 */
package com.game.app.global;

import android.app.Application;
import android.content.Context;

import com.game.app.BuildInfo;
import com.game.app.GameSdkConfig;
import com.game.app.ad.AdManager;

import settings.ChannelIds;
import settings.SettingsStore;
import video.game.commom.lab.logger.DebugLog;

/**
 * The app's Application: wires up logging, channel ids and ads at start.
 */
public class AppContext extends Application {
    private static Context context;

    /** Returns the application context. */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the SettingsStore read below and AdManager.init both need this context.
        context = getApplicationContext();
        DebugLog.setDebug(BuildInfo.DEBUG || SettingsStore.getInstance().getBoolean("debug_mode", false));
        ChannelIds.channelId = GameSdkConfig.getInstance().getChannelName();
        ChannelIds.channelId2 = BuildInfo.CHANNEL_CODE;
        AdManager.getInstance().init(context);
    }
}
