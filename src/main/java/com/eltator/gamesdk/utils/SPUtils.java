/*
 * Reads and writes values in the private eltator_sdk preferences file. put and get choose boolean,
 * int or string storage from the runtime type of the value or the default.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具
 */
public class SPUtils {

    public static final String BACKUPDOMAINNUM = "BACKUPDOMAINNUM";
    private static final String FILE_NAME = "eltator_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type is stored as its toString, so 5L becomes "5". A null value writes
            // null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * 返回 def 的类型
     */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = sp(context);
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        }
        // get(ctx, k, 0) returns an Integer and get(ctx, k, "") returns a String. A key stored
        // with a different type makes SharedPreferences throw ClassCastException.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
