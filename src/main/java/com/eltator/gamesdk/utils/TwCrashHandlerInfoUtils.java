/*
 * Reads and clears the crash log that SPUtils keeps under CRASHHANDLERINFO, reading an empty
 * string when it is absent. Clearing also removes ERRORLOGTIME.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

/**
 * 保存的崩溃日志
 */
public class TwCrashHandlerInfoUtils {

    private static final String KEY = "CRASHHANDLERINFO";

    public static String getCrashHandlerInfo(Context context) {
        return (String) SPUtils.get(context, KEY, "");
    }

    public static void delCrashHandlerInfo(Context context) {
        SPUtils.remove(context, KEY);
        SPUtils.remove(context, "ERRORLOGTIME");
    }
}
