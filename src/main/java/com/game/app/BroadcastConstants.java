package com.game.app;

/**
 * Broadcast permissions and related constants.
 */
public final class BroadcastConstants {
    /**
     * Broadcast permission strings.
     */
    public static final class Permissions {
        /** Permission for SDK broadcasts. */
        public static final String SDK_BROADCAST_PERMISSION =
                "com.fkzyzandroid.game.permission.KW_SDK_BROADCAST";
    }
}
