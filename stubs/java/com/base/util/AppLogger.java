// Stand-in for the in-house base library's AppLogger: writes to Android's log while enabled.
package com.base.util;

import android.util.Log;

public class AppLogger {

    private static final String TAG = "AppLogger";

    public static boolean enabled = true;

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
