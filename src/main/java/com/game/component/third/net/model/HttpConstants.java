/*
 * Negative error-type codes from -1000 to -1004 plus an error label string; NetException
 * implements this interface so it can use these names unqualified.
 */
package com.game.component.third.net.model;

public interface HttpConstants {
    public static final int TYPE_UNKNOWN_ERROR = -1000;
    public static final int TYPE_NETWORK_ERROR = -1001;
    public static final int TYPE_PARSE_ERROR = -1002;
    public static final int TYPE_SERVER_ERROR = -1003;
    public static final int TYPE_CLIENT_ERROR = -1004;

    public static final String Error = "Error";
}
