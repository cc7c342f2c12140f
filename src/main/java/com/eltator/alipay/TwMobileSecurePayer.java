/*
 * Runs an Alipay payment on HttpUtility's shared executor and reports the outcome to an
 * AlipayResultCallBack. Which callback method runs depends on the resultStatus string in the map
 * that the Alipay SDK returns.
 */
package com.eltator.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.eltator.alipay.callback.AlipayResultCallBack;
import com.eltator.gamesdk.net.net.HttpUtility;

import java.util.Map;

/**
 * 调起支付宝 SDK 支付, 在工作线程回调结果
 */
public class TwMobileSecurePayer {

    public void pay(final String payInfo, final Activity activity, final AlipayResultCallBack callBack) {
        HttpUtility.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on the executor;
                // the boolean argument is the SDK's flag for showing its loading UI.
                Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
                String resultStatus = result.get("resultStatus");
                String memo = result.get("memo");
                int code = Integer.parseInt(resultStatus);
                // "9000" goes to paySuccess and "6001" to payCancel; every other status goes to
                // payFail.
                if ("9000".equals(resultStatus)) {
                    callBack.paySuccess(code, memo, resultStatus);
                } else if ("6001".equals(resultStatus)) {
                    callBack.payCancel(code, memo, resultStatus);
                } else {
                    callBack.payFail(code, memo, resultStatus);
                }
            }
        });
    }
}
