package settings;

/**
 * Channel ids of this install, set at start.
 */
public class ChannelIds {
    public static String channelId;
    public static String channelId2;
}
