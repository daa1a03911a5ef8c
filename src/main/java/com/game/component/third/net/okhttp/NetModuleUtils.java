/*
 * Builds hashed identifier strings by concatenating device build fields, the caller's identity
 * string and timing values, then hashing the result with StringUtils.calcMd5. Both methods
 * assemble the same input in the same order. Two ids therefore differ only through the timing
 * values read at the moment of each call.
 */
package com.game.component.third.net.okhttp;

import android.os.Build;
import android.os.SystemClock;

import java.util.Random;

import video.game.commom.lab.utils.StringUtils;

public final class NetModuleUtils {


    public static String createImpressionId(String indentity) {
        StringBuilder builder = new StringBuilder();
        long startUpTime = SystemClock.elapsedRealtime();
        builder.append(Build.VERSION.SDK_INT)
                .append(indentity)
		        .append(Build.BRAND)
                .append(startUpTime)
                .append(System.nanoTime())
                .append(Build.MANUFACTURER)
                .append((new Random(startUpTime)).nextDouble());

        return StringUtils.calcMd5(builder.toString());


    }

    public static String createSearchId(String indentity) {
        StringBuilder builder = new StringBuilder();
        long startUpTime = SystemClock.elapsedRealtime();
        builder.append(Build.VERSION.SDK_INT)
			    .append(indentity)
			    .append(Build.BRAND)
			    .append(startUpTime)
			    .append(System.nanoTime())
			    .append(Build.MANUFACTURER)
			    .append((new Random(startUpTime)).nextDouble());
        return StringUtils.calcMd5(builder.toString());

    }
}
