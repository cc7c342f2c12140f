/*
 * Shows a real-name verification notice when the init settings have the check switch on
 * (getCheck() == 1) and the logged-in account is not verified (getIs_verify() != 1). The static
 * entry point runs right after a login succeeds. The instance entry point guards payment: it
 * returns true to tell the caller to stop. The confirm button only closes the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.view.View;

import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 实名认证提示: 服务器打开认证开关且账号未实名时显示
 */
public class TwAuthenticationNoticeDialog extends BaseDialogFragment {

    public static void checkAuthenticationAfterLogin(Activity activity) {
        if (needAuthentication(activity)) {
            new TwAuthenticationNoticeDialog().show(activity.getFragmentManager(), "TwAuthenticationNoticeDialog");
        }
    }

    /**
     * 未实名时提示并返回 true, 阻止支付
     */
    public boolean checkAuthenticationBeforePay(Activity activity) {
        if (needAuthentication(activity)) {
            show(activity.getFragmentManager(), "TwAuthenticationNoticeDialog");
            return true;
        }
        return false;
    }

    /**
     * Both the init data and the login result must already be loaded. If either is null this
     * returns false, so nothing is shown and payment is not blocked.
     */
    private static boolean needAuthentication(Activity activity) {
        InitBean initBean = InitBean.obj(activity);
        return initBean != null && initBean.getCheck() == 1
                && TwBaseInfo.gTwLoginReturn != null && TwBaseInfo.gTwLoginReturn.getIs_verify() != 1;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_auth_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
