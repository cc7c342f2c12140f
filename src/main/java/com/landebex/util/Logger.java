/*
 * Wraps android.util.Log with the default tag boom. Info lines are printed only while the static
 * DEBUG flag is true; warnings and errors are always printed.
 */
package com.landebex.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "boom";
    public static boolean DEBUG = false;

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            // Concatenating with empty text turns a null message into the text null.
            Log.i(tag, "" + msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
