/*
 * Info logging with no debug switch; a null message prints as "null".
 */
package com.talmetec.sdk.common.log;

import android.util.Log;

public class ClientLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
