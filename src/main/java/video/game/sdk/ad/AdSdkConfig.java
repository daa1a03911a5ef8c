package video.game.sdk.ad;

/**
 * Ids of the app at the ad SDK, set by GameSdkConfig.
 */
public class AdSdkConfig {
    public static String primaryAppId;
    public static String secondaryAppId;
    public static String mediaId;
    public static String mediaKey;
    public static String channelId;
}
