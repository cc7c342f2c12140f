/*
 * Central entry for account name lookup, opening the pay dialog and finishing quick registration.
 * getAccount prefers the name in TwBaseInfo's login return and falls back to TWSDK's user,
 * returning "" when neither exists. pay hands the params to a new TwPayDialog on the given
 * activity. registerSuccess delegates to TwLoginControl's auto login.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwPayDialog;
import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwControlCenter {

    private static final TwControlCenter sControlCenter = new TwControlCenter();

    public static TwControlCenter getInstance() {
        return sControlCenter;
    }

    /**
     * 当前登录的账号名
     */
    public String getAccount() {
        // An empty uname also falls through to TWSDK's user.
        if (TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
            return TwBaseInfo.gTwLoginReturn.getUname();
        }
        return TWSDK.getInstance().getUser() == null ? "" : TWSDK.getInstance().getUser().getUsername();
    }

    /**
     * 打开支付弹窗
     */
    public void pay(Activity activity, TWPayParams params) {
        TwPayDialog dialog = new TwPayDialog();
        dialog.setParams(params);
        // Uses the platform fragment manager, which matches the android.app.DialogFragment base of
        // the SDK dialogs.
        dialog.show(activity.getFragmentManager(), "TwPayDialog");
    }

    /**
     * 快速注册成功后登录
     */
    public void registerSuccess(Activity activity, String account, String pwd, String sessionid, boolean isInput) {
        TwLoginControl.getInstance().startAutoLogin(activity, account, pwd, sessionid, isInput);
    }
}
