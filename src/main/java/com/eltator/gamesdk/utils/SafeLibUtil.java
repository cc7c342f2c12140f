/*
 * Returns the environment report JSONObject from SafeManager.report, unchanged.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import com.landebex.safeverify.SafeManager;

import org.json.JSONObject;

public class SafeLibUtil {

    // 设备环境报告
    public static JSONObject env(Context context) {
        return SafeManager.report(context);
    }
}
