/*
 * Singleton user actions: login starts TwLoginControl on TWSDK's stored Activity, while logout and
 * exit only report codes 8 and 34 through TWSDK.onResult.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.TwLoginControl;

/**
 * 渠道 SDK 的用户接口. 此版本没有渠道 SDK, 都走本 SDK 自己的流程
 */
public class EltatorUser {

    private static final EltatorUser sUser = new EltatorUser();

    public static EltatorUser getInstance() {
        return sUser;
    }

    public void login() {
        TwLoginControl.getInstance().login((Activity) TWSDK.getInstance().getContext(), false, "");
    }

    public void logout() {
        TWSDK.getInstance().onResult(8, "logout success");
    }

    public void exit() {
        TWSDK.getInstance().onResult(34, "exit success");
    }

    /**
     * Returns false for every method name.
     */
    public boolean isSupport(String method) {
        return false;
    }
}
