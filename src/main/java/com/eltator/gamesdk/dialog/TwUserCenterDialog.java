/*
 * Shows the SDK's user center as a dialog fragment. initView binds each menu view by resource
 * name, hides the logo-related entries when a manifest metadata flag is set, fills in the current
 * account and starts a customer-service config request. onClick sends each click to a child dialog
 * (account, gift bag, pay record or phone binding, notices, customer service) or to a web activity
 * launched for result. The config bean that initData fetches is shared state for the website,
 * forum and customer-service entries, so until it arrives those use default pages or a null
 * argument. The float view is paused while the dialog shows and resumed on dismiss unless the
 * account dialog reported a logout, and the EventBus registration made in initView is undone in
 * onDestroyView.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AccountUpgradeEvent;
import com.eltator.mobile.eventbus.ChangePasswordEvent;
import com.eltator.mobile.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;

import pl.droidsonroids.gif.GifImageView;

/**
 * 用户中心弹框
 */

public class TwUserCenterDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView eltator_tv_official_website;
    private TextView eltator_tv_user_account;
    private TextView eltator_tv_account;
    private TextView eltator_tv_gift_bag;
    private TextView eltator_tv_announcement;
    private TextView eltator_tv_forum;
    private TextView eltator_tv_customer_service;
    private Button eltator_btn_pay_record;
    private ImageView eltator_iv_close_dia;
    private ImageView eltator_iv_red_dot;
    private GifImageView eltator_gif_hongbao;
    private ImageView eltator_user_center_logo;
    /**
     * Customer service and game circle config from the "kf" request; it stays null until onNext
     * runs, and a failed request leaves it unchanged.
     */
    private GetGameCssBean getGameCssBean;

    /**
     * Set by the account dialog's logout callback just before dismissing, so onDismiss skips
     * resuming the float view.
     */
    private boolean isLogOut = false;

    @Override
    public void initView(View view) {
        // Registered here and unregistered in onDestroyView, so the onEvent handlers only run
        // while this view exists.
        EventBus.getDefault().register(this);
        eltator_user_center_logo = view.findViewById(TwUtils.addRInfo("id", "eltator_user_center_logo"));
        // One metadata flag hides the logo, the official website entry and the forum entry
        // together.
        boolean isHideLogo = TWHttpUtils.getBooleanFromMateData(mContext, "H5GAME_ISHIDETANWAN");
        if (isHideLogo) {
            eltator_user_center_logo.setVisibility(View.GONE);
        }
        eltator_btn_pay_record = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_pay_record"));
        eltator_btn_pay_record.setOnClickListener(this);

        eltator_tv_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_account"));
        eltator_tv_account.setOnClickListener(this);

        eltator_tv_official_website = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_official_website"));
        eltator_tv_official_website.setOnClickListener(this);

        if (isHideLogo) {
            eltator_tv_official_website.setVisibility(View.GONE);
        }

        eltator_tv_gift_bag = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_bag"));
        eltator_tv_gift_bag.setOnClickListener(this);

        eltator_tv_announcement = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_announcement"));
        eltator_tv_announcement.setOnClickListener(this);

        eltator_tv_forum = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_forum"));
        eltator_tv_forum.setOnClickListener(this);

        if (isHideLogo) {
            eltator_tv_forum.setVisibility(View.GONE);
        }

        // Display-only account label, so it gets no click listener.
        eltator_tv_user_account = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_user_account"));

        eltator_tv_customer_service = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        eltator_tv_customer_service.setOnClickListener(this);

        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_iv_red_dot = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_red_dot"));

        eltator_tv_user_account.setText(TwControlCenter.getInstance().getAccount());
        // This id is looked up through the activity and may be absent from the layout; a result of
        // 0 or less leaves eltator_gif_hongbao null, which onClick checks before comparing.
        int gifHongbaoId = TwUtils.addRInfo(getActivity(), "id", "eltator_gif_hongbao");
        if (gifHongbaoId > 0) {
            eltator_gif_hongbao = view.findViewById(gifHongbaoId);
            eltator_gif_hongbao.setOnClickListener(this);
        }
        // The config fetch starts only after all views are bound, and the view-inflate report is
        // sent with code 160.
        initData();
        addViewInflateFinishReport(view, "160");
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Posts do=kf with the user's token as phpsessid and the login uid. On success it stores the
     * bean for later clicks; on failure it shows the server message as a long toast and keeps the
     * previous value of getGameCssBean.
     */
    private void initData() {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("kf")
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {

                    @Override
                    protected void onNext(GetGameCssBean getCssBean) {
                        getGameCssBean = getCssBean;
                    }

                    @Override
                    protected void onError(int errorType, String errmsg) {
                        ToastUtils.toastLongShow(mContext,errmsg);
                    }
                });
    }

    /**
     * Requests type 1 notices for the logged-in user name and sets the red dot from them; errors
     * are ignored, so the dot keeps its last visibility.
     */
    private void initRedPoint() {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .build()
                .execute(new Callback<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean noticeBean) {
                        // Any notice with a read value of 0 shows the dot and ends the loop, while
                        // an empty list or all-read notices hide it. For example, read values [1,
                        // 0, 1] show the dot at index 1.
                        for (int i = 0; i < noticeBean.getData().size(); i++) {
                            if (noticeBean.getData().get(i).getRead() == 0) {
                                eltator_iv_red_dot.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        eltator_iv_red_dot.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onError(int errorType, String errmsg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The first three entries form one if/else-if chain; every later entry is a separate check
        // that compares v on its own.
        if (v == eltator_tv_account) {
            LogReportUtils.getDefault().onIntervalReport("190");
            TwAccountDialog twAccountDialog = new TwAccountDialog();
            // A logout from the account dialog sets isLogOut before dismissing this dialog, so the
            // float view stays paused afterwards.
            twAccountDialog.setLogOutListern(new LogOutListern() {
                @Override
                public void logOut() {
                    isLogOut = true;
                    dismiss();
                }
            });
            twAccountDialog.show(getFragmentManager(), "twUserCenterDialog");
        } else if (eltator_tv_gift_bag == v) {
            LogReportUtils.getDefault().onIntervalReport("400");
            TwGiftBagDialog twGiftBagDialog = new TwGiftBagDialog();
            twGiftBagDialog.show(getFragmentManager(), "twGiftBagDialog");
        } else if (eltator_btn_pay_record == v) {
            LogReportUtils.getDefault().onIntervalReport("170");
            // If the login result or its bind-phone value is null, the click only sends the report
            // and nothing opens.
            if (TwBaseInfo.gTwLoginReturn != null && TwBaseInfo.gTwLoginReturn.getBindPhone() != null) {
                // Only a bind-phone value of exactly "1" opens the pay record. Any other value
                // shows the bind-phone tip, whose button closes the tip and opens the binding
                // dialog.
                if (!TwBaseInfo.gTwLoginReturn.getBindPhone().equals("1")) {
                    TwShowBindPhoneTipsDialog.getDefault()
                            .setContent(TwUtils.getString("eltator_bindphonebeforechangepsd"))
                            .setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TwShowBindPhoneTipsDialog.getDefault().dismiss();
                                    TwBindingPhoneDialog twBindingPhoneDialog = new TwBindingPhoneDialog();
                                    twBindingPhoneDialog.show(getFragmentManager(), "twBindingPhoneDialog");
                                }
                            })
                            .show(getActivity().getFragmentManager(), "TwShowBindPhoneTipsDialog");

                } else {
                    TwPayRecordFrgment twPayRecordFrgment = new TwPayRecordFrgment();
                    twPayRecordFrgment.show(getFragmentManager(), "twNoticeDialog");
                }
            }
        }
        if (v == eltator_tv_announcement) {
            LogReportUtils.getDefault().onIntervalReport("460");
            TwNoticeDialog twNoticeDialog = new TwNoticeDialog();
            twNoticeDialog.show(getFragmentManager(), "twNoticeDialog");
            // Opening notices also ends the "hongbao" event, just like the red packet icon branch
            // does.
            Boom.endEvent("hongbao", true, "点击领红包");
        }
        if (v == eltator_iv_close_dia) {
            dismiss();
        }
        if (v == eltator_tv_official_website) {
            LogReportUtils.getDefault().onIntervalReport("380");
            // Opens the configured download url when the bean, its game circle and a non-empty url
            // all exist; otherwise it opens the fixed default page. Both paths use action 390.
            if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null
                    && !TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getDownload_url())) {
                startWeb("示例手游", getGameCssBean.getData().getGame_circle().getDownload_url(), "390");
            } else {
                startWeb("示例手游", "http://m.game-portal.example/wap/", "390");
            }
        }
        if (v == eltator_tv_customer_service) {
            LogReportUtils.getDefault().onIntervalReport("530");
            TwContactCustomerServicesDialog contactCustomerServiceDialog = new TwContactCustomerServicesDialog();
            Bundle bundle = new Bundle();
            // The bean may still be null here if the kf request has not returned or has failed; it
            // is passed on as it is.
            bundle.putSerializable("GETGAMECSSBEAN", getGameCssBean);
            contactCustomerServiceDialog.setArguments(bundle);
            if (!contactCustomerServiceDialog.isAdded() && !contactCustomerServiceDialog.isVisible() && !contactCustomerServiceDialog.isRemoving()) {
                // Added through the activity's fragment manager with state loss allowed, so a
                // click after the activity has saved its state does not throw.
                getActivity().getFragmentManager().beginTransaction().add(contactCustomerServiceDialog, "logindialog").commitAllowingStateLoss();
            }
        }
        if (v == eltator_tv_forum) {
            LogReportUtils.getDefault().onIntervalReport("510");

            if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null
                    && !TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getGame_url())) {

                startWeb("游戏圈", getGameCssBean.getData().getGame_circle().getGame_url(), "520");

            } else {
                // When there is no game url, the config is requested again so that a later click
                // can use it, while this click opens the default forum page.
                initData();
                startWeb("示例论坛", "https://m.game-portal.example/club/", "520");
            }
        }
        if (eltator_gif_hongbao != null && v == eltator_gif_hongbao) {
            // A saved game_usr_info value is required, so the red packet page opens only after the
            // player has entered the game; otherwise a toast is shown and the event is not ended.
            String info = (String) SPUtils.get(mContext, "game_usr_info", "");
            if (TextUtils.isEmpty(info)) {
                ToastUtils.toastLongShow(mContext, "请先进入游戏");
                return;
            }
            startDialogWeb("领红包", "http://hd.promo-site.example/huodong/gycq/2020cjhb4/index.html", "390");
            Boom.endEvent("hongbao", true, "点击领红包");
        }
    }

    private void startWeb(String typename, String url) {
        Intent intent = new Intent(mContext, TwCommonWebActivity.class)
                .putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * mContext is used as an activity here, so the result comes back to it with request code 333;
     * action travels to the page as an extra.
     */
    private void startWeb(String typename, String url, String action) {
        Intent intent = new Intent(mContext, TwCommonWebActivity.class)
                .putExtra("url", url)
                .putExtra("action", action);
        mContext.startActivityForResult(intent, 333);
    }

    /**
     * Works like startWeb with an action, but opens the dialog-styled web activity, also with
     * request code 333.
     */
    private void startDialogWeb(String typename, String url, String action) {
        Intent intent = new Intent(mContext, TwDialogWebActivity.class)
                .putExtra("url", url)
                .putExtra("action", action);
        mContext.startActivityForResult(intent, 333);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The float view is paused after the dialog is shown and resumed in onDismiss.
        super.show(manager, tag);
        TwFloatViewManager.getInstance().onPause();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a logout through the account dialog, the float view stays paused.
        if (!isLogOut) {
            TwFloatViewManager.getInstance().onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(RedPointShowEvent event) {
        // Only a read value of "0" triggers a red dot refresh; the event's read value must be
        // non-null.
        if (event.getRead().equals("0")) {
            initRedPoint();
        }
    }

    /**
     * An account upgrade and a password change both close the dialog with state loss allowed, so
     * it can close even after the activity has saved its state.
     */
    public void onEvent(AccountUpgradeEvent event) {
        this.dismissAllowingStateLoss();
    }

    public void onEvent(ChangePasswordEvent event) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center";
    }
}
