package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.onelogin.TwOneLoginHelper;

/**
 * 读取 meta-data
 */
public class TWHttpUtils {

    public static boolean getBooleanFromMateData(Context context, String key) {
        return TwOneLoginHelper.getBooleanFromMateData(context, key);
    }
}
