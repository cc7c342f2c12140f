/*
 * Wraps Gson: fromJson returns null for null or empty text instead of parsing it, and both methods
 * build a new Gson on each call.
 */
package com.eltator.gamesdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {

    public static Object fromJson(String json, Class<?> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
