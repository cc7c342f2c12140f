/*
 * Account dialog: shows the account name from TwControlCenter and the phone-binding state, offers
 * binding when unbound, and logs out. It keeps the base login requirement, so gTwLoginReturn is
 * non-null when initView reads it.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 账号: 账号名、绑定的手机, 绑定手机和注销
 */
public class TwAccountDialog extends BaseDialogFragment {

    /**
     * Optional; logout still works when no listener is set.
     */
    private LogOutListern mLogOutListern;

    public void setLogOutListern(LogOutListern logOutListern) {
        this.mLogOutListern = logOutListern;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account";
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_account_name"))).setText(TwControlCenter.getInstance().getAccount());
        // Only "1" counts as bound; any other value, including null, shows unbound and the bind
        // button.
        boolean bound = "1".equals(TwBaseInfo.gTwLoginReturn.getBindPhone());
        ((TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_account_phone"))).setText(bound ? "已绑定手机" : "未绑定手机");
        View bindPhone = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        bindPhone.setVisibility(bound ? View.GONE : View.VISIBLE);
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog first, then opens TwBindingPhoneDialog on the same activity's
                // fragment manager.
                dismissAllowingStateLoss();
                new TwBindingPhoneDialog().show(mContext.getFragmentManager(), "twBindingPhoneDialog");
            }
        });
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs first, then the dialog closes, and only then is the optional
                // listener told.
                TwConnectSDK.getInstance().sdkLogout(mContext);
                dismissAllowingStateLoss();
                if (mLogOutListern != null) {
                    mLogOutListern.logOut();
                }
            }
        });
    }
}
