/*
 * Forwards network-type lookup and length and time formatting unchanged to the same-named static
 * methods of the app-wide Utils class, adding no behaviour of its own.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;

/**
 * The player fragments' helpers; they are com.jalrorix.util.Utils'.
 */
public final class Utils {
    private Utils() {
    }

    public static String getNetworkType(Context context) {
        return com.jalrorix.util.Utils.getNetworkType(context);
    }

    public static String formatLengthString(long length) {
        return com.jalrorix.util.Utils.formatLengthString(length);
    }

    public static String stringForTime(long timeMs) {
        return com.jalrorix.util.Utils.stringForTime(timeMs);
    }
}
