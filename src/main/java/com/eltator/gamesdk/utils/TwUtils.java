/*
 * Looks up resource ids and strings by name, and keeps string and boolean values in a private
 * eltator_user preferences file separate from SPUtils' file. The overloads without a Context use
 * TwBaseInfo.gContext when it is set, otherwise the application held by TWSDK.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/**
 * 资源查找, 用户协议地址和账号信息
 */
public class TwUtils {

    private static final String USER_AGREEMENT = "http://www.sample-games.example/app/xieyi.html";
    private static final String FILE_NAME = "eltator_user";

    public static int addRInfo(String type, String name) {
        Context context = TwBaseInfo.gContext != null ? TwBaseInfo.gContext : TWSDK.getInstance().getApplication();
        return addRInfo(context, type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        // getIdentifier returns 0 when this package has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getUserAgreement(Context context) {
        // The context argument is ignored and the constant is always returned.
        return USER_AGREEMENT;
    }

    public static String getStringKeyForValue(Context context, String key) {
        // Missing keys read as an empty string here and as false in getStringKeyForBoolValue.
        return sp(context).getString(key, "");
    }

    public static void setSharePreferences(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(String resName) {
        Context context = TwBaseInfo.gContext != null ? TwBaseInfo.gContext : TWSDK.getInstance().getApplication();
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(addRInfo(context, "string", resName));
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
