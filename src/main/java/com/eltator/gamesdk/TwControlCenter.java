package com.eltator.gamesdk;

import android.app.Activity;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.dialog.TwPayDialog;

public class TwControlCenter {

    private static final TwControlCenter sControlCenter = new TwControlCenter();

    public static TwControlCenter getInstance() {
        return sControlCenter;
    }

    /**
     * 打开支付弹窗
     */
    public void pay(Activity activity, TWPayParams params) {
        TwPayDialog dialog = new TwPayDialog();
        dialog.setParams(params);
        dialog.show(activity.getFragmentManager(), "TwPayDialog");
    }

    /**
     * 快速注册成功后登录
     */
    public void registerSuccess(Activity activity, String account, String pwd, String sessionid, boolean isInput) {
        TwLoginControl.getInstance().startAutoLogin(activity, account, pwd, sessionid, isInput);
    }
}
