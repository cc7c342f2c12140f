/*
 * Shows a newly registered account name and password so the player can note them down. Both come
 * from the fragment arguments under ACCOUNTTAG and PSDTAG, which the caller must set before
 * showing. The confirm button only closes the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 注册成功后展示账号和密码, 提醒玩家保存
 */
public class TwRegisterQuickDialog extends BaseDialogFragment {

    /**
     * Argument keys: the caller must build the arguments Bundle with these same keys, or the text
     * views receive null.
     */
    public static final String ACCOUNTTAG = "account";
    public static final String PSDTAG = "password";
    private Activity mActivity;

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_quick";
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_account"))).setText(getArguments().getString(ACCOUNTTAG));
        ((TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_password"))).setText(getArguments().getString(PSDTAG));
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
