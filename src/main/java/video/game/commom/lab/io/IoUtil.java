package video.game.commom.lab.io;

import java.io.Closeable;

public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Closes without throwing; a null closeable is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
