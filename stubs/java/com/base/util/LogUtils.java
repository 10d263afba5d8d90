// Stand-in for the in-house base library's LogUtils: hands on to AppLogger.
package com.base.util;

public class LogUtils {

    public static void log(String msg) {
        AppLogger.log(msg);
    }
}
