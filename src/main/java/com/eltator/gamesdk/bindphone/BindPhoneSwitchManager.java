/*
 * One shared instance, built when the class loads, is returned by getDefault to every caller that
 * asks to show the bind-phone prompt for a scene.
 */
package com.eltator.gamesdk.bindphone;

import android.app.Activity;

/**
 * 按场景弹出绑定手机提示. 服务器没有下发各场景的开关, 绑定提示只在首次支付成功后由支付弹窗发出
 */
public class BindPhoneSwitchManager {

    private static final BindPhoneSwitchManager sManager = new BindPhoneSwitchManager();

    public static BindPhoneSwitchManager getDefault() {
        return sManager;
    }

    /**
     * @param scene 2: 支付
     */
    public void showdialog(Activity activity, int scene) {
    }
}
