/*
 * Closes any number of closeables in one call.
 */
package com.talmetec.sdk.common.helper;

import java.io.Closeable;

public class FileHelper {

    /**
     * 静默关闭，null 与关闭异常都被忽略
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // Each is tried in turn, so closeIO(a, b) still closes b when a throws.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
