/*
 * Static helpers that format a message and write it to the Android error or warning log, always
 * under one shared fixed tag.
 */
package com.landebex.logger;

import android.util.Log;

/**
 * 格式化日志: format 中的 %s 由 args 填充
 */
public class Logger {

    private static final String TAG = "eltator";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
