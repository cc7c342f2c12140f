/*
 * Reads manifest meta-data values: booleans through TwOneLoginHelper, raw objects, and ints parsed
 * from their text form.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltator.onelogin.TwOneLoginHelper;

/**
 * 读取 meta-data
 */
public class TWHttpUtils {

    public static boolean getBooleanFromMateData(Context context, String key) {
        return TwOneLoginHelper.getBooleanFromMateData(context, key);
    }

    // 没有时返回 null
    public static Object getObjectFromMateData(Context context, String key) {
        try {
            // Any exception returns null, the same as an absent key.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    // 没有时返回 0
    public static int getIntFromMateData(Context context, String key) {
        // Parses the text form, so a value stored as the integer 12 or the string "12" gives 12,
        // while "12a" gives 0.
        Object value = getObjectFromMateData(context, key);
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
