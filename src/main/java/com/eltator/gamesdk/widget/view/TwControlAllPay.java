/*
 * Drives the client side of several payment channels: it fetches order data from the payment
 * server, builds the Alipay order string, and launches the Alipay and UnionPay payment flows. The
 * order id held in alipayId is set through setAlipayId and read by both upmpPay and
 * getAlipayOrderInfo, so it must be set before either runs. The four server calls share one
 * pattern: app id and key from TwBaseInfo globals, plus agent, corps and site ids read from the
 * stored context, with any exception turned into a null result. Payment launches are serialized on
 * one static lock shared by every instance.
 */
package com.eltator.gamesdk.widget.view;

import android.app.Activity;
import android.content.Context;

import com.eltator.alipay.TwMobileSecurePayer;
import com.eltator.alipay.callback.AlipayResultCallBack;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.HeepayInfo;
import com.eltator.gamesdk.net.service.PayService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.UnionpayUtils;
import com.eltator.gamesdk.widget.TwTransferInfo;
import com.eltator.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

/**
 * 支付相关服务器交互、错误监听
 */
public class TwControlAllPay {

    /**
     * Null until setAlipayId is called; getAlipayOrderInfo would then build an out_trade_no ending
     * in "_null".
     */
    private String alipayId = null;
    /**
     * Serves both as the Activity that hosts the Alipay flow and as the source of agent, corps and
     * site ids for server requests.
     */
    private Context mContext;
    private static final String TAG = "TwControlAllPay";
    /**
     * Static, so one lock covers every instance: two pay launches from different instances still
     * run one at a time.
     */
    private static final Object LOCK = new Object();

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public TwControlAllPay(Context context) {
        mContext = context;
    }

    /**
     * Starts UnionPay with the stored order id; the context must be an Activity, otherwise the
     * cast throws, the exception is printed and no payment starts.
     */
    public void upmpPay(Context context) {
        synchronized (LOCK) {
            try {
                UnionpayUtils.pay((Activity) context, alipayId, "00");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the order string to the Alipay payer hosted by mContext, which must be an Activity or
     * the cast throws and no callback ever fires.
     */
    public void alipay(final String payInfo) {
        synchronized (LOCK) {
            try {
                // Each outcome is reported twice, to TWSDK.onResult and as a PayResultEvent on the
                // default EventBus, with code 10 for success, 33 for cancel and 11 for fail.
                new TwMobileSecurePayer().pay(payInfo, (Activity) mContext, new AlipayResultCallBack() {
                    @Override
                    public void paySuccess(int code, String memoStr, String resultStatus) {
                        TWSDK.getInstance().onResult(10, "pay success");
                        EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
                    }

                    @Override
                    public void payCancel(int code, String memoStr, String resultStatus) {
                        // Cancel and fail also send the memo and result status to the error report
                        // service, tagged "4" for cancel and "5" for fail.
                        TWSDK.getInstance().onResult(33, "pay cancel");
                        EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
                        //充值失败SDK信息上报
                        SystemService.getInstance().asyncErrorUpInfoData(TwControlAllPay.class.getSimpleName(), "payInfo:" + memoStr + "\npayMsg:" + resultStatus, "4");
                        //充值失败SDK信息上报END
                    }

                    @Override
                    public void payFail(int code, String memoStr, String resultStatus) {
                        TWSDK.getInstance().onResult(11, "pay fail");
                        EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
                        //充值失败SDK信息上报
                        SystemService.getInstance().asyncErrorUpInfoData(TwControlAllPay.class.getSimpleName(), "payInfo:" + memoStr + "\npayMsg:" + resultStatus, "5");
                        //充值失败SDK信息上报END
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the unsigned Alipay order string as key="value" pairs joined by &; for example app id
     * 123 and stored order id 456 give out_trade_no "123_456". partner and seller_id both take the
     * partner id from the server result, the body joins payDescription and productCount with a
     * colon, and total_fee comes from the SDK's current pay params rather than from payInfo.
     */
    public String getAlipayOrderInfo(Context context, TwTransferInfo payInfo, AlipayOrderResult resultBean) {
        // 商户网站唯一订单号
        String outTradeNo = TwBaseInfo.gAppId + "_" + alipayId;
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + resultBean.getPartnerid()
                + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + resultBean.getPartnerid() + "\"";

        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + "虚拟币购买" + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + payInfo.getValueByKey("payDescription") + ":" + payInfo.getValueByKey("productCount") + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + TwConnectSDK.getInstance().getPayParams().getPrice() + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + resultBean.getNotify_url() + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        Log.i(TAG, "alipay getOrderInfo:" + orderInfo);
        return orderInfo;
    }

    /**
     * Sign-type fragment in the same key="value" form as the order string, naming RSA.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 获取阿里订单号
     */
    public String getAlipayId(String as1, String as2, String as3, String originParams) {
        // Returns the raw response of the Alipay upload, or null if the request throws, so callers
        // must handle null.
        String appId = TwBaseInfo.gAppId;
        String appKey = TwBaseInfo.gAppKey;
        String result;
        PayService service = new PayService();
        try {
            result = service.alipayUpload(appId, appKey, as1, as2, as3, CommonFunctionUtils.getAgentId(mContext), CommonFunctionUtils.getCorpsId(mContext),
                    originParams, CommonFunctionUtils.getSiteId(mContext));
        } catch (Exception e) {
            Log.e(TAG, "getAlipayId exc:" + e.toString());
            e.printStackTrace();
            return null;
        }
        return result;

    }

    /**
     * 获取银联订单号
     */
    public AlipayOrderResult getUpmpOrderInfo(String as1, String as2, String as3, String originParams) {
        String appId = TwBaseInfo.gAppId;
        String appKey = TwBaseInfo.gAppKey;

        PayService service = new PayService();
        AlipayOrderResult result;
        try {
            // Any exception becomes a null result, so callers must check for null before reading
            // the UnionPay order data.
            result = service.UpmpUpload(appId, appKey, as1, as2, as3, CommonFunctionUtils.getAgentId(mContext), CommonFunctionUtils.getCorpsId(mContext),
                    originParams, CommonFunctionUtils.getSiteId(mContext));
        } catch (Exception e) {
            Log.e(TAG, "getUpmpOrderInfo exc:" + e.toString());
            e.printStackTrace();
            return null;
        }
        return result;

    }

    /**
     * 获取微信订单号
     */
    public AlipayOrderResult getWechatId(String as1, String as2, String as3, String originParams) {
        String appId = TwBaseInfo.gAppId;
        String appKey = TwBaseInfo.gAppKey;
        AlipayOrderResult result;

        PayService service = new PayService();
        try {
            // Same request fields as the other channels; a failure also yields null rather than an
            // exception.
            result = service.wechatUpload(appId, appKey, as1, as2, as3, CommonFunctionUtils.getAgentId(mContext), CommonFunctionUtils.getCorpsId(mContext),
                    originParams, CommonFunctionUtils.getSiteId(mContext));
        } catch (Exception e) {
            Log.e(TAG, "getAlipayId exc:" + e.toString());
            e.printStackTrace();
            return null;
        }
        return result;

    }

    /**
     * 获取汇付微信地址
     */
    public HeepayInfo heepayWechatUpload(String as1, String as2, String as3, String originParams) {
        String appId = TwBaseInfo.gAppId;
        String appKey = TwBaseInfo.gAppKey;

        PayService service = new PayService();
        HeepayInfo result;
        try {
            // Returns the Heepay WeChat data from the server, or null when the request throws.
            result = service.heepayWechatUpload(appId, appKey, as1, as2, as3, CommonFunctionUtils.getAgentId(mContext), CommonFunctionUtils.getCorpsId(mContext),
                    originParams, CommonFunctionUtils.getSiteId(mContext));
        } catch (Exception e) {
            Log.e(TAG, "getAlipayId exc:" + e.toString());
            e.printStackTrace();
            return null;
        }
        return result;

    }
}
