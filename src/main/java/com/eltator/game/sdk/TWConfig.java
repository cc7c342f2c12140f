/*
 * Loads the app id, app key and an optional host from manifest meta-data into shared TwBaseInfo
 * globals, then starts Boom. setAppInfo calls setHostAddress itself, so a host override reaches
 * both BaseService and TwBoomRequest. Call setAppInfo before any request that reads TwBaseInfo.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltator.gamesdk.net.http.TwBoomRequest;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.landebex.boom.Boom;

/**
 * 读取 AndroidManifest 中的 SDK 配置
 */
public class TWConfig {

    /**
     * meta-data ELTATOR_APPID / ELTATOR_APPKEY, 并初始化 Boom
     */
    public static void setAppInfo(Activity activity) {
        Bundle meta = getMetaData(activity);
        TwBaseInfo.gContext = activity;
        // A missing key becomes an empty string rather than null.
        TwBaseInfo.gAppId = meta.get("ELTATOR_APPID") == null ? "" : meta.get("ELTATOR_APPID").toString();
        TwBaseInfo.gAppKey = meta.get("ELTATOR_APPKEY") == null ? "" : meta.get("ELTATOR_APPKEY").toString();
        // Runs before Boom.init, so TwBoomRequest.sHost is already set when Boom first gets its
        // TwBoomRequest.
        setHostAddress(activity);
        Boom.init(activity.getApplicationContext(), new TwBoomRequest());
    }

    /**
     * meta-data ELTATOR_HOST 存在时, 所有请求都发往这个地址
     */
    public static void setHostAddress(Activity activity) {
        Object host = getMetaData(activity).get("ELTATOR_HOST");
        if (host != null) {
            BaseService.setHost(host.toString());
            TwBoomRequest.sHost = host.toString();
        }
    }

    /**
     * Never returns null: a missing package or absent meta-data gives an empty Bundle, so callers
     * can call get on the result without checks.
     */
    private static Bundle getMetaData(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                return meta;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }
}
