package channel;

/**
 * Gives the distribution channel of the build.
 */
public interface ChannelProvider {
    String getChannelName();
}
