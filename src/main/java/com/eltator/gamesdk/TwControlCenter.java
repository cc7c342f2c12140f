package com.eltator.gamesdk;

import android.app.Activity;

public class TwControlCenter {

    private static final TwControlCenter sControlCenter = new TwControlCenter();

    public static TwControlCenter getInstance() {
        return sControlCenter;
    }

    /**
     * 快速注册成功后登录
     */
    public void registerSuccess(Activity activity, String account, String pwd, String sessionid, boolean isInput) {
        TwLoginControl.getInstance().startAutoLogin(activity, account, pwd, sessionid, isInput);
    }
}
