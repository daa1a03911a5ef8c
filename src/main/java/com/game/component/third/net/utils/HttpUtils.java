/*
 * Small helpers for the net code: a null guard that throws with the given message, and two tests
 * that walk a NetException's cause chain.
 */
package com.game.component.third.net.utils;

import com.game.component.third.net.model.NetException;

import java.io.IOException;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * OkHttp fails a cancelled call with IOException("Canceled").
     */
    public static boolean isUserCancelException(NetException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            // The message is compared ignoring case, so "canceled" matches too; the first match
            // anywhere in the chain returns true.
            if (t instanceof IOException && "Canceled".equalsIgnoreCase(t.getMessage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A SecurityException in the chain, e.g. a missing INTERNET permission.
     */
    public static boolean isPermissionException(NetException e) {
        // Starts at e itself and follows getCause until it returns null.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SecurityException) {
                return true;
            }
        }
        return false;
    }
}
