/*
 * Turns SDK and activity events into fire-and-forget POSTs to BaseService.EVENT_TRACE. Each public
 * method picks an event name and optional JSON data and calls report, whose callbacks ignore both
 * success and error. getDefault lazily creates one shared instance. Methods that build JSON print
 * the stack trace and send nothing if building fails.
 */
package com.eltator.logreport;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报: 每个事件发到 BaseService.EVENT_TRACE, 不关心结果
 */
public class LogReportUtils {

    /**
     * volatile lets the double-checked creation in getDefault publish a fully built instance to
     * other threads.
     */
    private static volatile LogReportUtils sLogReportUtils;

    public static LogReportUtils getDefault() {
        if (sLogReportUtils == null) {
            synchronized (LogReportUtils.class) {
                if (sLogReportUtils == null) {
                    sLogReportUtils = new LogReportUtils();
                }
            }
        }
        return sLogReportUtils;
    }

    // 界面事件
    public void onIntervalReport(String code) {
        // The code itself becomes the event name and no data is sent, the same as in onReport.
        report(code, null);
    }

    public void onIntervalReport(String event, JSONObject data) {
        report(event, data);
    }

    public void onReport(String code) {
        report(code, null);
    }

    public void onLoginReport(String uname, String uid) {
        try {
            report("login", new JSONObject().put("uname", uname).put("uid", uid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRegisterReport(FastRegResult result) {
        try {
            report("register", new JSONObject().put("ret", result.getRet()).put("msg", result.getMsg())
                    .put("uid", result.getUid()).put("uname", result.getUname()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onExtension(JSONObject extension) {
        report("extension", extension);
    }

    public void onOrderReport(TWPayParams params) {
        try {
            // params.toJson must yield a JSON object text; the order fields are sent as the data
            // unchanged.
            report("order", new JSONObject(params.toJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLogoutResult() {
        report("logout", null);
    }

    // 游戏 Activity 的生命周期
    public void onPauseReport() {
        report("pause", null);
    }

    public void onResumeReport() {
        report("resume", null);
    }

    public void onNewIntentReport(Intent intent) {
        // Only the event name is reported and the intent is never read. The same holds for the
        // configuration and bundle arguments below.
        report("new_intent", null);
    }

    public void onStopReport() {
        report("stop", null);
    }

    public void onDestroyReport() {
        report("destroy", null);
    }

    public void onRestartReport() {
        report("restart", null);
    }

    public void onConfigurationChangedReport(Configuration configuration) {
        report("configuration_changed", null);
    }

    public void onSaveInstanceStateReport(Bundle outState) {
        report("save_instance_state", null);
    }

    public void onPayReport(TWPayParams params, String paymentChannel, boolean success) {
        try {
            // The pay event reuses the order JSON and adds two fields. For example, channel "a"
            // with a failed payment adds "paymentChannel":"a","success":false.
            JSONObject data = new JSONObject(params.toJson());
            data.put("paymentChannel", paymentChannel);
            data.put("success", success);
            report("pay", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void report(String event, JSONObject data) {
        // Both parameters are always sent; a null data goes out as an empty string.
        TwHttpUtils.getInstance().post()
                .url(BaseService.EVENT_TRACE)
                .addParams("event", event)
                .addParams("data", data == null ? "" : data.toString())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    // Both callbacks are empty, so the outcome never reaches the caller.
                    @Override
                    protected void onNext(BaseData baseData) {
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }
                });
    }
}
