/*
 * Shows a user center dialog with the signed-in account name and a set of buttons, each opening
 * another SDK dialog or a web page after sending an interval report code. initView looks up views
 * by resource name, wires the click handlers and registers with EventBus, and onDestroyView
 * unregisters, so the two calls must stay paired. Showing the dialog pauses the floating view
 * manager. An account upgrade or password change event closes the dialog.
 */
package com.eltator.gamesdk.floatView.view.nologo;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.dialog.BaseDialogFragment;
import com.eltator.gamesdk.dialog.TwAccountDialog;
import com.eltator.gamesdk.dialog.TwContactCustomerServicesDialog;
import com.eltator.gamesdk.dialog.TwGiftBagDialog;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AccountUpgradeEvent;
import com.eltator.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

public class UserCenterNologoDialog extends BaseDialogFragment implements View.OnClickListener {

    private RadioGroup mRGroup;
    private RadioButton mRbtnCustomService;
    private RadioButton mRbtnGift;
    private RadioButton mRbtnHomepage;
    private RadioButton mRbtnMSG;
    private TextView tw_user_center_name;
    private ImageView iv_close;
    private RadioButton mRbtnHb;

    /**
     * 布局
     */
    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center_nologo";
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        tw_user_center_name = view.findViewById(TwUtils.addRInfo("id", "tw_user_center_name"));
        // The name stays empty when neither the login result nor the SDK user supplies one, and
        // the login result is checked first.
        String accountName = "";
        if (TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
            accountName = TwBaseInfo.gTwLoginReturn.getUname();
        } else if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername())) {
            accountName = TWSDK.getInstance().getUser().getUsername();
        }
        tw_user_center_name.setText(accountName);
        mRGroup = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rg_float_radiogroup_left"));
        mRbtnHomepage = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rbtn_float_account_left"));
        mRbtnMSG = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rbtn_float_msg_left"));
        mRbtnGift = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rbtn_float_gift_left"));
        mRbtnCustomService = view.findViewById(TwUtils.addRInfo(mContext, "id", "eltator_rbtn_float_customservice_left"));
        iv_close = view.findViewById(TwUtils.addRInfo(mContext, "id", "iv_close"));
        iv_close.setOnClickListener(this);

        // The red packet button is optional in the layout. It is looked up and wired only when the
        // id lookup gives a positive value; otherwise mRbtnHb stays null, and onClick checks for
        // that.
        int id = TwUtils.addRInfo(mContext,"id","eltator_rbtn_float_hb");
        if (id > 0) {
            mRbtnHb = view.findViewById(id);
            mRbtnHb.setOnClickListener(this);
        }

        mRbtnHomepage.setOnClickListener(this);
        mRbtnGift.setOnClickListener(this);
        mRbtnCustomService.setOnClickListener(this);
        // Reports, with its own code, once the view has been inflated.
        addViewInflateFinishReport(view, "160");
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity, and the homepage button opens the account dialog.
        if (v == mRbtnHomepage) {
            LogReportUtils.getDefault().onIntervalReport("190");
            TwAccountDialog twAccountDialog = new TwAccountDialog();
            // Logging out from the account dialog also closes this user center.
            twAccountDialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    UserCenterNologoDialog.this.dismiss();
                }
            });
            twAccountDialog.show(mContext.getFragmentManager(), "twUserCenterDialog");
        } else if (mRbtnGift == v) {
            LogReportUtils.getDefault().onIntervalReport("400");
            TwGiftBagDialog giftBagDialog = new TwGiftBagDialog();
            giftBagDialog.show(mContext.getFragmentManager(), "twGiftBagDialog");
        } else if (mRbtnCustomService == v) {
            LogReportUtils.getDefault().onIntervalReport("530");
            TwContactCustomerServicesDialog contactCustomerServicesDialog = new TwContactCustomerServicesDialog();
            contactCustomerServicesDialog.show(mContext.getFragmentManager(), "twContactCustomerServicesDialog");
        } else if(iv_close == v){
            dismiss();
        } else if (null != mRbtnHb && mRbtnHb == v) {
            // The red packet page needs saved game user info. When none is stored, a long toast is
            // shown and the method returns before the page opens or the event is ended.
            String userInfo = (String) SPUtils.get(mContext, "game_usr_info", "");
            if (TextUtils.isEmpty(userInfo)) {
                ToastUtils.toastLongShow(mContext, "请先进入游戏");
                return;
            }

            // 埋点
            startWeb("领红包", "http://hd.example/huodong/gycq/2020cjhb4/index.html", "390");
            Boom.endEvent("hongbao", true, "点击领红包");

        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
        // Pauses the floating view manager only after the dialog has been shown.
        TwFloatViewManager.getInstance().onPause();
    }

    /**
     * Starts the common web activity from the context, with the URL and the report action as
     * intent extras.
     */
    private void startWeb(String title, String url, String action) {
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", url).putExtra("action", action));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in initView, so the bus holds no reference to this dialog
        // after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus because of the onEvent method name. dismissAllowingStateLoss lets the
     * dialog close even if the event arrives after the host state was saved.
     */
    public void onEvent(AccountUpgradeEvent accountUpgradeEvent) {
        dismissAllowingStateLoss();
    }

    /**
     * A password change closes the dialog in the same way.
     */
    public void onEvent(ChangePasswordEvent changePasswordEvent) {
        dismissAllowingStateLoss();
    }

}
