/*
 * Stand-in for the Alipay app SDK's pay call (billing, not served): no payment is made. It answers unpaid
 * (resultStatus 6001, cancelled) unless a test's own call sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    // 9000 paid, 6001 cancelled, 4000 failed
    private static volatile String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** a test's own call */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("memo", "6001".equals(sResultStatus) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
