/*
 * Shows a payment dialog for one order held in TWPayParams, lets the user pick a pay channel, and
 * reports the outcome through TWSDK.onResult (10 success, 11 fail, 33 cancel). initView fills the
 * views from the params, starts the notice request and registers for EventBus events. A channel
 * click then posts an order request and passes the returned pay URL or order string to
 * TwWebReActivity or TwControlAllPay. A return from that activity, or a failure event, leads to
 * getOrderResult, which queries the server, reports and dismisses. payChannel and mPayParams are
 * shared by all these steps, and Constants.TWPAYDIALOGSHOWING tracks whether the dialog counts as
 * showing.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landebex.boom.Boom;
import com.landebex.logger.Logger;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.order.ExtensionBean;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.model.PayOrderParam;
import com.eltator.gamesdk.net.model.PayWayWrapper;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.view.TwControlAllPay;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers may call setParams before the dialog is shown; otherwise the params stored in
 * TwConnectSDK are used.
 */
public class TwPayDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Used as the first argument to Logger.e, so it carries a %s placeholder.
     */
    private static final String TAG="TwPayDialog->%s";

    private LinearLayout eltator_ll_notify;
    private TextView eltator_tv_notify_paomadeng;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_service_name;
    private TextView eltator_tv_game_name;
    private TextView eltator_tv_price;
    private TextView eltator_tv_price_discount;
    private TextView eltator_tv_game_hint;
    private LinearLayout eltator_ll_wxpay;
    private LinearLayout eltator_ll_zfbpay;
    private LinearLayout eltator_ll_yhkpay;

    private AnimationDrawable mFrameAnim;
    private ImageView eltator_iv_pay_notify;

    /**
     * Read by every order request and every purchase report, so it must be non-null once initView
     * gets past its check.
     */
    private TWPayParams mPayParams;
    /**
     * Set to "wx", "zfb" or "yhk" when a channel is clicked, before that channel's request starts.
     * It stays empty if no channel was picked, and getOrderResult and setCheckout send it as the
     * pay channel.
     */
    private String payChannel = "";

    /**
     * Only takes effect if called before initView runs, since initView falls back to TwConnectSDK
     * only while this field is null.
     */
    public void setParams(TWPayParams mPayParams) {
        this.mPayParams = mPayParams;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay";
    }

    @Override
    public void initView(View root) {
        // With no params from the caller or from TwConnectSDK there is nothing to pay, so the
        // dialog closes before any view is touched.
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
            if (mPayParams == null) {
                Logger.e(TAG, "mPayParams is null");
                dismissAllowingStateLoss();
                return;
            }
        }

        // Clears the shared pay-callback flag for the new payment.
        Constants.ISPAYCALLBACK = false;
        // The back key counts as a user cancel: it reports 33 and closes. The menu key is
        // consumed, and every other key is passed on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("eltator", "onkeydown");
                    TWSDK.getInstance().onResult(33, "pay cancel");
                    dismissAllowingStateLoss();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        // Registration is what routes PayResultEvent to onEventMainThread; onDestroyView undoes
        // it.
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);
        eltator_ll_notify = root.findViewById(TwUtils.addRInfo("id", "eltator_ll_notify"));
        // Stays hidden unless the notice request returns at least one item.
        eltator_ll_notify.setVisibility(View.INVISIBLE);
        eltator_tv_notify_paomadeng = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_notify"));
        // 动画处理 泡码灯
        eltator_iv_pay_notify = root
                .findViewById(TwUtils.addRInfo("id", "eltator_iv_pay_notify"));
        // Loaded here so the notice callback in setNotifyPaomadeng can attach it and start it.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(
                TwUtils.addRInfo("drawable", "eltator_pay_notify_anim"));
        // Fired only after the notice views are found, because its callback writes to them.
        setNotifyPaomadeng();

        eltator_iv_close_dia = root.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_service_name = root
                .findViewById(TwUtils.addRInfo("id", "eltator_tv_service_name"));
        eltator_tv_service_name.setOnClickListener(this);
        eltator_tv_game_name = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_name"));
        eltator_tv_price = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_price"));
        eltator_tv_game_hint = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_hint"));
        eltator_ll_wxpay = root.findViewById(TwUtils.addRInfo("id", "eltator_ll_wxpay"));
        eltator_ll_wxpay.setOnClickListener(this);
        eltator_ll_zfbpay = root.findViewById(TwUtils.addRInfo("id", "eltator_ll_zfbpay"));
        eltator_ll_zfbpay.setOnClickListener(this);
        eltator_ll_yhkpay = root.findViewById(TwUtils.addRInfo("id", "eltator_ll_yhkpay"));
        eltator_ll_yhkpay.setOnClickListener(this);

        // This text is replaced below when the extension JSON marks a discount.
        eltator_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        eltator_tv_service_name.setText("【" + mPayParams.getServerName() + "】- ");
        eltator_tv_game_hint.setText(mPayParams.getProductDesc());
        eltator_tv_game_name.setText(mPayParams.getRoleName());

        // Only channel id "1" keeps the yhk row, and only in that case is the order report sent.
        // For example, gChannelId "2" hides the row and sends no report.
        if (!TwBaseInfo.gChannelId.equals("1")) {
            eltator_ll_yhkpay.setVisibility(View.GONE);
        } else {
            syToutiaoGetOrder();
        }

        // The discount view may be absent from the layout, hence the null check.
        eltator_tv_price_discount = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_price_discount"));
        if (eltator_tv_price_discount != null) {
            // The extension string is parsed as JSON. has_discount 1 shows the label and replaces
            // the price text with the after-discount money, without the "金额" prefix.
            ExtensionBean extensionBean = (ExtensionBean) JsonUtils.fromJson(mPayParams.getExtension(), ExtensionBean.class);
            if (extensionBean != null && extensionBean.getHas_discount() == 1) {
                eltator_tv_price_discount.setVisibility(View.VISIBLE);
                eltator_tv_price_discount.setText(extensionBean.getDiscount_label());
                eltator_tv_price.setText(extensionBean.getAfter_discount_money());
            } else {
                eltator_tv_price_discount.setVisibility(View.GONE);
            }
        }

        // Payload for the view-shown report: SDK_PURCHASE_ID "12" plus the order number. Pay-type
        // clicks send "13" instead.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("SDK_PURCHASE_ID", "12");
            jsonObject.put("ornum", mPayParams.getOrderID());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        addViewInflateFinishReport(root, "SDK_PURCHASE", jsonObject);

    }


    /**
     * Sends the order report for the current params; only initView calls it, and only for channel
     * id "1".
     */
    private void syToutiaoGetOrder() {

        LogReportUtils.getDefault().onOrderReport(mPayParams);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is half the screen in landscape and 80% in portrait, and the height wraps its
        // content. For example, 1920x1080 gives 960 px, and 1080x1920 gives 864 px.
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    /**
     * 设置跑马灯
     */
    private void setNotifyPaomadeng() {
        String uname, phpsession;
        // The user id and token fall back to empty strings when there is no user or the value is
        // empty, so the request carries both params in every case.
        uname = TWSDK.getInstance().getUser() != null
                && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUserID())
                ? TWSDK.getInstance().getUser().getUserID() : "";
        phpsession = TWSDK.getInstance().getUser() != null
                && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken())
                ? TWSDK.getInstance().getUser().getToken() : "";

        // Posts do=pmd. On success with at least one item, it attaches and starts the frame
        // animation, shows the notice row and puts the first item's title in the text view.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("pmd")
                .addParams("uname", uname)
                .addParams("phpsessid", phpsession)
                .build().execute(new Callback<NoticeBean>(NoticeBean.class) {
            @Override
            protected void onError(int code, String msg) {
                // The toast is skipped when the context is gone.
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onNext(NoticeBean noticebean) {
                // Only the first item's title is shown, however many are returned.
                if (noticebean.getData().size() > 0) {
                    // setBackground exists from API 16; older systems use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//判断android系统是否大于等于4.1系统
                        eltator_iv_pay_notify.setBackground(mFrameAnim);
                    } else {
                        eltator_iv_pay_notify.setBackgroundDrawable(mFrameAnim);
                    }
                    mFrameAnim.start();

                    eltator_ll_notify.setVisibility(View.VISIBLE);
                    eltator_tv_notify_paomadeng.setText(noticebean.getData().get(0).getTitle());
                    eltator_tv_notify_paomadeng.setFocusable(true);
                    eltator_tv_notify_paomadeng.setFocusableInTouchMode(true);
                } else {
                    eltator_ll_notify.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Each close that goes through this override clears TWPAYDIALOGSHOWING; onDestroyView clears
     * it too.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onClick(View v) {
        // Set on every click. The close branch clears it again through dismissAllowingStateLoss.
        Constants.TWPAYDIALOGSHOWING = true;
        // Dismisses first, then reports the same cancel code 33 that the back key reports.
        if (v == eltator_iv_close_dia) {
            dismissAllowingStateLoss();
            TWSDK.getInstance().onResult(33, "pay cancel");

        }
        // payChannel is set before the request so that later reports name the channel. The yhk
        // branch sends no pay-type report.
        if (v == eltator_ll_wxpay) {
            payChannel = "wx";
            weChatPay();
            reportPayType("rolet");//微信支付
        }
        if (v == eltator_ll_zfbpay) {
            payChannel = "zfb";
            alipay();
            reportPayType("roleo");//支付宝支付
        }
        if (v == eltator_ll_yhkpay) {
            payChannel = "yhk";
            upmpPay(new TwControlAllPay(getActivity()));
        }
    }

    /**
     * Sends SDK_PURCHASE_ID "13" with the order number and the type under key gameroleid: "rolet"
     * from the wx branch, "roleo" from the zfb branch.
     */
    private void reportPayType(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SDK_PURCHASE_ID", "13");
            jsonObject.put("ornum", mPayParams.getOrderID());
            jsonObject.put("gameroleid", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onIntervalReport("SDK_PURCHASE", jsonObject);
    }

    /**
     * Records the type in the Boom "pay" event. If package com.tencent.mm is not installed, it
     * toasts, ends the Boom event with status false and returns without calling onResult, so the
     * dialog stays open for another choice.
     */
    private void weChatPay() {
        Boom.put("pay", "type", "wx");
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
            Boom.put("pay", "boom_message", "您的手机没有安装微信").status(false).endEvent();
            return;
        }

        webWxPay();
    }

    /**
     * Posts do=w_w. On success it opens TwWebReActivity with pay_url and bg "wei" under request
     * code 123, and its return arrives in onActivityResult. An error goes to payFailDeal.
     */
    private void webWxPay() {
        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("w_w")
                .addParams("serverid", mPayParams.getServerId())
                .addParams("orderid", mPayParams.getOrderID())
                .addParams("paymoney", "" + mPayParams.getPrice())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
                    @Override
                    protected void onNext(RechargeWebJavaBean bean) {
                        // The fragment may be detached by the time the response arrives; then no
                        // activity is started.
                        if (getActivity() == null) {
                            return;
                        }
                        Boom.put("pay", "order", bean.toString());
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "wei");
                        intent.putExtra("pay_url", bean.getPay_url());
                        startActivityForResult(intent, 123);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }
                });
    }

    /**
     * Shared failure path for the order requests: it closes the loading dialog, toasts the server
     * message, reports 11, ends the Boom event with status false and dismisses.
     */
    private void payFailDeal(String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(mContext, msg);
        TWSDK.getInstance().onResult(11, "pay fail");

        Boom.put("pay","boom_message", msg).status(false).endEvent();
        dismissAllowingStateLoss();
    }


    /**
     * Same install check as weChatPay, for package com.eg.android.AlipayGphone. The route is then
     * chosen by callPayWay.
     */
    private void alipay() {
        Boom.put("pay", "type", "alipay");
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
            Boom.put("pay", "boom_message", "您的手机没有安装支付宝").status(false).endEvent();
            return;
        }
        callPayWay();

    }

    /**
     * 获取支付宝支付渠道
     */
    private void callPayWay() {
        // Asks the server which route to use (do=pChange). A missing payWay or payDo, or a request
        // error, falls back to the web route, and "w_a" also goes to the web route. Any other
        // value goes to sdkAlipay, for example "aliApp.tw" leads to sdkAlipay("aliApp.tw").
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("pChange")
                .addParams("pay_way", "alipay")
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<PayWayWrapper>(PayWayWrapper.class) {
                    @Override
                    protected void onNext(PayWayWrapper bean) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (bean.getPayWay() == null || bean.getPayWay().getPayDo() == null) {
                            webAlipay(null);
                        } else {
                            String payDo = bean.getPayWay().getPayDo();
                            if (payDo.equals("w_a")) {
                                webAlipay(payDo);
                            } else {
                                sdkAlipay(payDo);
                            }
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        if (getActivity() == null) {
                            return;
                        }
                        webAlipay(null);
                    }
                });
    }

    /**
     * 调用支付宝网页支付
     */
    private void webAlipay(String payDo) {
        Boom.put("pay", "sub_type", "web");
        // A null or empty payDo becomes "w_a", which is how the fallback calls from callPayWay get
        // a do value.
        String payDoTmp = TextUtils.isEmpty(payDo) ? "w_a" : payDo;
        // Same flow as webWxPay, but it uses the chosen do value and bg "alipay", and turns the
        // progress dialog off.
        TwHttpUtils.getInstance()
                .postBASE_PAY_URL()
                .isShowprogressDia(false, getActivity())
                .addDo(payDoTmp)
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", "" + mPayParams.getPrice())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("orderid", mPayParams.getOrderID())
                .build()
                .execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
                    @Override
                    protected void onNext(RechargeWebJavaBean bean) {
                        if (getActivity() == null) {
                            return;
                        }
                        Boom.put("pay", "order", bean.toString());
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "alipay");
                        intent.putExtra("pay_url", bean.getPay_url());
                        startActivityForResult(intent, 123);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }
                });
    }

    /**
     * 调用支付宝sdk支付
     */
    private void sdkAlipay(String payDo) {
        Boom.put("pay", "sub_type", "sdk");
        // An empty payDo falls back to "aliApp.tw".
        String payDoTmp = TextUtils.isEmpty(payDo) ? "aliApp.tw" : payDo;
        TwHttpUtils.getInstance()
                .postBASE_PAY_URL()
                .addDo(payDoTmp)
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", "" + (int) mPayParams.getPrice())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("orderid", mPayParams.getOrderID())
                .isShowprogressDia(false, getActivity())
                .build()
                .execute(new CallBackAdapter<PayOrderParam>(PayOrderParam.class) {
                    @Override
                    protected void onNext(PayOrderParam bean) {
                        // The loading dialog is closed before the detached check, so it is not
                        // left showing when the method returns early. A null order string also
                        // ends the flow with no report.
                        TwLoadingDialog.cancelDialogForLoading();
                        if (getActivity() == null || bean.getOrderString() == null) {
                            return;
                        }
                        Boom.put("pay", "order", bean.toString());
                        new TwControlAllPay(getActivity()).alipay(bean.getOrderString());
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }
                });
    }

    /**
     * Posts do=unionpay with the order id under "ext" rather than "orderid". The orderid in the
     * response is passed to setAlipayId, and then upmpPay is started with mContext.
     */
    private void upmpPay(final TwControlAllPay twControlAllPay) {

        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .addDo("unionpay")
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", "" + mPayParams.getPrice())
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("ext", mPayParams.getOrderID())
                .isShowprogressDia(true, getActivity())
                .build()
                .execute(new CallBackAdapter<AlipayOrderResult>(AlipayOrderResult.class) {
                    @Override
                    protected void onNext(AlipayOrderResult bean) {
                        Log.i("eltator", "upmpPay");
                        TwLoadingDialog.cancelDialogForLoading();
                        twControlAllPay.setAlipayId(bean.getOrderid());
                        twControlAllPay.upmpPay(mContext);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }
                });
    }

    // 返回 eventbus接受页面
    public void onEventMainThread(PayResultEvent event) {
        // Code 10 calls setCheckout(true), dismisses, then toasts "支付成功" and dismisses again. Code
        // 11 returns early to query the server instead. Code 33 records the cancel reason in Boom.
        // Code 10032 uses the event's own message. Any other code reaches the toast with msg still
        // empty. No branch here calls TWSDK.onResult.
        Log.i("eltator", "onEventMainThread");
        String msg = "";
        if (event.getPayCode() == 10) {// 支付成功
            msg = "支付成功";
            setCheckout(true);
            dismissAllowingStateLoss();
        } else if (event.getPayCode() == 11) {// 支付失败
            /**
             * 支付失败原因不确定，需查询确定支付结果
             */
            getOrderResultDelayed();
            return;
        } else if (event.getPayCode() == 33) {// 支付取消
            msg = "支付取消";
            Boom.put("pay", "reason", "支付取消");
        }

        if (event.getPayCode() == 10032) {// 自定义消息提示
            msg = event.getMsg();
        }

        ToastUtils.toastShow(mContext, msg);
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("eltator", "onActivityResult pay");
        getOrderResultDelayed();
    }

    /**
     * 取消当前的等待对话框后查询支付结果
     */
    private void getOrderResultDelayed() {
            // Closes any loading dialog left over from the order request before getOrderResult
            // opens its own.
            TwLoadingDialog.cancelDialogForLoading();
            getOrderResult();
    }

    private void getOrderResult() {
        // sign is the MD5 of the app key followed by the current millis, and the same time
        // overwrites the default time param. flag hashes twice: MD5(MD5(time + query key) + query
        // key), so time 1000 gives MD5(MD5("1000" + key) + key).
        TwLoadingDialog.showDialogForLoading(mContext, "支付结果查询中", true);
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        // Reloads the params if the field was lost, for example when this runs after the view was
        // rebuilt.
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
        }

        String orderId = mPayParams.getOrderID();
        // The params JSON, with paymentChannel added, is built before the request so that onError
        // can pass it to the worker.
        Map<String, Object> extra = new ArrayMap<>();
        extra.put("paymentChannel",payChannel);
        final String payParams = mPayParams.toJson(extra);

        TwHttpUtils.getInstance().post().url(BaseService.ORDER_RESULT_CHECK)
                .addDo("Payquery")
                .overWriteSign(sign).overWriteTime("" + time)
                .addParams("orderid", orderId)
                .addParams("flag", MD5.getMD5String(MD5.getMD5String(time + "YOUR_PAY_QUERY_KEY") + "YOUR_PAY_QUERY_KEY"))
                .addParams("key", "YOUR_PAY_QUERY_KEY")
                .build().execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
            @Override
            protected void onNext(CommenHttpResult result) {
                // Any successful response counts as paid: it toasts the server message, sends the
                // pay report, reports 10, dismisses and then may offer phone binding.
                TwLoadingDialog.cancelDialogForLoading();
                ToastUtils.toastShow(mContext, result.getMsg());
                setCheckout(true);
                TWSDK.getInstance().onResult(10, "pay success");
                dismissAllowingStateLoss();
                bindPhone();
            }

            @Override
            protected void onError(int code, String msg) {
                // Passes the order to the worker's checkOrderResult, keyed by the order id's
                // hashCode, with payParams and 5000L. It then reports 11 with the server message
                // and dismisses.
                TwConnectSDK.getInstance().getTwWorker().checkOrderResult(orderId.hashCode(), payParams, 5000L);
                TwLoadingDialog.cancelDialogForLoading();
                TWSDK.getInstance().onResult(11, msg);
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 绑定手机号码对话框
     */
    private void bindPhone() {

        // The global context serves as the host Activity. The method stops if it is null,
        // finishing or destroyed, because no dialog can be shown on such an activity.
        if (TwBaseInfo.gContext == null) {
            Logger.e(TAG, "activity has destroy");
            return;
        }
        final Activity activity = (Activity) TwBaseInfo.gContext;
        if (activity.isFinishing()) {
            Logger.e(TAG, "activity has destroy");
            return;
        }
        if (activity.isDestroyed()) {
            Logger.e(TAG, "activity has destroy");
            return;
        }
        // The tip shows only when the login result says bindPhone is not "1" and the preference
        // eltator_not_firstpay is unset. Setting that preference right after the tip is shown
        // limits it to one showing while the preference keeps its value.
        if ((TwBaseInfo.gTwLoginReturn != null
                && TwBaseInfo.gTwLoginReturn.getBindPhone() != null
                && !TwBaseInfo.gTwLoginReturn.getBindPhone().equals("1"))) {
            if (!TwUtils.getStringKeyForBoolValue(TwBaseInfo.gContext,"eltator_not_firstpay")) {
                TwShowBindPhoneTipsDialog
                        .getDefault()
                        .setContent(TwUtils.getString("eltator_bindphonebeforechangepsd"))
                        .setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tip's button closes the tip and opens TwBindingPhoneDialog
                                // on the same global activity.
                                TwShowBindPhoneTipsDialog.getDefault().dismiss();
                                new TwBindingPhoneDialog()
                                        .show(((Activity) TwBaseInfo.gContext).getFragmentManager(),
                                                "twBindingPhoneDialog");
                            }
                        })
                        .show(activity.getFragmentManager(),
                                "TwShowBindPhoneTipsDialog");
                TwUtils.setSharePreferences(TwBaseInfo.gContext,"eltator_not_firstpay",true);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so no events reach a destroyed view.
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    /**
     * Ends the Boom "pay" event with status true whatever isCheckout is, then sends the pay report
     * with the current payChannel. Every call in this class passes true.
     */
    public void setCheckout(boolean isCheckout) {
        Log.i("eltator", "setCheckout is " + isCheckout);
        Boom.put("pay","is_success", isCheckout).status(true).endEvent();
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
        }
        LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, isCheckout);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; no state is released here.
        Logger.e(TAG, "onLowMemory");
    }
}
