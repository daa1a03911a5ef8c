/*
 * Holds fixed SDK credential constants and reports the channel name through a lazily created
 * singleton. Creating that singleton is also what writes the ad SDK identifiers into the static
 * fields of AdSdkConfig, so those fields are set only after getInstance has been called.
 */
package com.game.app;

import channel.ChannelProvider;

import video.game.sdk.ad.AdSdkConfig;

/**
 * Game SDK configuration.
 */
public class GameSdkConfig implements ChannelProvider {
    public static final int SDK_FLAGS = 127;

    public static final String clientKey = "YOUR_CLIENT_KEY";
    public static final String clientSecret = "YOUR_CLIENT_KEY";
    public static final String appIdPrimary = "YOUR_APP_KEY";
    public static final String appIdSecondary = "YOUR_APP_KEY";
    public static final String appSecret = "YOUR_APP_SECRET";
    public static final String HASH_KEY = "YOUR_HASH_KEY";

    /**
     * Private, so the holder creates the only instance, and assigning the global AdSdkConfig
     * fields happens once, as a side effect.
     */
    private GameSdkConfig() {
        AdSdkConfig.primaryAppId = "YOUR_AD_APP_ID";
        AdSdkConfig.secondaryAppId = "YOUR_AD_APP_ID_2";
        AdSdkConfig.mediaId = "YOUR_AD_MEDIA_ID";
        AdSdkConfig.mediaKey = "YOUR_AD_MEDIA_KEY";
        AdSdkConfig.channelId = "YOUR_AD_CHANNEL_ID";
    }

    /**
     * Gets the singleton object.
     */
    public static final GameSdkConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder class for the {@link GameSdkConfig} singleton.
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes this holder on the first getInstance call, so construction is lazy
         * and runs once.
         */
        static GameSdkConfig instance = new GameSdkConfig();
    }

    /**
     * Returns the channel name.
     * @return A channel code string.
     */
    @Override
    public String getChannelName() {
        return "fkzyz";
    }
}
