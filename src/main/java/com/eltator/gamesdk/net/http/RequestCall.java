/*
 * Runs one built form POST. It may first show a loading dialog on the main thread, then sends the
 * request on HttpUtility.EXECUTOR. Afterwards it posts back to the main thread to close the
 * loading dialog and call onSuccess for status 200 or onFail for anything else. The url and
 * parameter string are passed back so the callback can tell which request replied.
 */
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * 在工作线程发起请求, 在主线程回调结果
 */
public class RequestCall {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final TwHttpRequestBuilder mBuilder;

    public RequestCall(TwHttpRequestBuilder builder) {
        this.mBuilder = builder;
    }

    public void execute(final CommonCallback callback) {
        final String url = mBuilder.url;
        final String parameters = mBuilder.mParameters;
        // Showing the loading dialog needs an Activity, so it is skipped without one even when
        // requested.
        if (mBuilder.isShowprogressDia && mBuilder.mActivity != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    TwLoadingDialog.showDialogForLoading(mBuilder.mActivity, mBuilder.diaMsg, true);
                }
            });
        }
        HttpUtility.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                String body;
                try {
                    HttpCallResult result = HttpUtility.request(url, HttpUtility.encodeForm(mBuilder.params), "application/x-www-form-urlencoded");
                    code = result.state;
                    msg = "HTTP " + result.state;
                    body = result.result;
                } catch (Exception e) {
                    // Code 0 marks a failure with no HTTP response, such as a connect error or
                    // timeout, so it always goes to onFail.
                    code = 0;
                    msg = e.getMessage();
                    body = "";
                }
                final int finalCode = code;
                final String finalMsg = msg;
                final String finalBody = body;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the null-callback check, so the dialog closes even when no
                        // callback was given.
                        TwLoadingDialog.cancelDialogForLoading();
                        if (callback == null) {
                            return;
                        }
                        // Any status but 200, including other 2xx and redirects, counts as
                        // failure. For example, 204 reaches onFail with the message HTTP 204.
                        if (finalCode == 200) {
                            callback.onSuccess(finalBody, url, parameters);
                        } else {
                            callback.onFail(finalCode, finalMsg, url, parameters, finalBody);
                        }
                    }
                });
            }
        });
    }
}
