/*
 * Every call goes through print, which drops the message unless setEnabled(true) was called. The
 * enabled flag is one static value for all callers.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logcat output under the tag "VisonLog", written only while enabled (MyApplication turns it on
 * for debuggable builds). The *All methods log each argument in brackets.
 */
public class DebugLog {

    private static final String TAG = "VisonLog";
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void debug(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void info(Object msg) {
        print(Log.INFO, String.valueOf(msg));
    }

    public static void error(Object msg) {
        // Throwables are logged with their stack trace. The string is built even when logging is
        // off.
        print(Log.ERROR, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
    }

    public static void debugAll(Object... objects) {
        print(Log.DEBUG, join(objects));
    }

    public static void infoAll(Object... objects) {
        print(Log.INFO, join(objects));
    }

    private static String join(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            // Only the first entry lacks the leading space, so join("a", 1) gives [a] [1]. No
            // arguments give an empty string, and a null prints as [null].
            builder.append(builder.length() == 0 ? "[" : " [").append(object).append("]");
        }
        return builder.toString();
    }

    private static void print(int level, String msg) {
        if (enabled) {
            Log.println(level, TAG, msg);
        }
    }
}
