/*
 * Keeps the list of accounts used on this device as Gson JSON under the key LOGININFO through
 * SPUtils, newest first. It also stores the latest account as the auto-login name and password.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号, 最近的在前
 */
public class LoginInfoUtils {

    private static final String KEY = "LOGININFO";

    public static void addLoginInfoToSDCard(Activity activity, String uname, String psd, boolean savePsd) {
        // When savePsd is false, an empty password is stored both in the list and for auto-login.
        String pwd = savePsd ? psd : "";
        List<LoginInfo> infos = getLoginInfoFormSDCard(activity);
        // Walking backwards keeps the indices of entries not yet visited valid while removing, and
        // it drops every earlier entry with this name.
        for (int i = infos.size() - 1; i >= 0; i--) {
            if (uname.equals(infos.get(i).getUname())) {
                infos.remove(i);
            }
        }
        // For example, a saved list of b, a, c followed by a new login of a becomes a, b, c.
        infos.add(0, new LoginInfo(uname, pwd));
        SPUtils.put(activity, KEY, new Gson().toJson(infos));
        // 自动登录使用的账号
        TwUtils.setSharePreferences(activity, "eltator_account", uname);
        TwUtils.setSharePreferences(activity, "eltator_password", pwd);
    }

    public static List<LoginInfo> getLoginInfoFormSDCard(Activity activity) {
        String json = (String) SPUtils.get(activity, KEY, "");
        // An absent or empty value gives a new empty list, so callers can add to the result
        // directly.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<LoginInfo>>() {
        }.getType());
    }
}
