/*
 * Wraps android.util.Log error and info calls and defaults the tag to eltator. Concatenating with
 * an empty string turns a null message into the text null.
 */
package com.eltator.gamesdk.log;

/**
 * SDK 日志, 默认 tag 为 eltator
 */
public class Log {

    private static final String TAG = "eltator";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, "" + msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, "" + msg);
    }
}
