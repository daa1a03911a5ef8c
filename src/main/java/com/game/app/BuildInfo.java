package com.game.app;

/**
 * Provides version and build information for the current application.
 */
public final class BuildInfo {
    /** Whether debug mode is enabled. */
    public static final boolean DEBUG = false;

    /** The application package name. */
    public static final String APPLICATION_ID = "com.fkzyzandroid.game";

    /** The build type. */
    public static final String BUILD_TYPE = "release";

    /** The distribution channel code. */
    public static final String CHANNEL_CODE = "fkzyz";

    /** The version code. */
    public static final int VERSION_CODE = 199800;

    /** The version name string, suitable for display to users. */
    public static final String VERSION_NAME = "1.1.5";

    /**
     * This is the four-letter string "null", not a null reference. Compare it with equals, not
     * against null.
     */
    public static final String NOT_SET = "null";
}
