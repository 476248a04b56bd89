/*
 * Static wrappers that pass a tag and message to android.util.Log at info, debug or error level;
 * the error form can also take a Throwable, whose stack trace Log appends.
 */
package com.app.common.util;

import android.util.Log;

/**
 * Logs through android.util.Log; a null message is logged as "null".
 */
public class Logger {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
