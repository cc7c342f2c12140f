/*
 * Singleton that sends a request to any URL on HttpUtility's executor and posts the outcome to the
 * main thread. stringNet form-encodes params into the request body, or sends none when params is
 * null. It then calls onSuccess for HTTP 200 and onFail for anything else.
 */
package com.eltator.gamesdk;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.http.EltatorOkhttpCallback;
import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;

import java.util.Map;

/**
 * 任意地址的请求, 在主线程回调
 */
public class TwAPI {

    private static final TwAPI sTwAPI = new TwAPI();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static TwAPI getInstance() {
        return sTwAPI;
    }

    /**
     * @param params 表单参数, 为 null 时 GET
     */
    public void stringNet(final String url, final Map<String, String> params, final EltatorOkhttpCallback callback) {
        HttpUtility.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                int code;
                try {
                    HttpCallResult result = HttpUtility.request(url, params == null ? null : HttpUtility.encodeForm(params), "application/x-www-form-urlencoded");
                    code = result.state;
                    body = result.result;
                } catch (Exception e) {
                    code = 0;
                    body = e.getMessage();
                }
                final int finalCode = code;
                final String finalBody = body;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; for example, 201 or 204 go to onFail
                        // with the body.
                        if (finalCode == 200) {
                            callback.onSuccess(finalBody);
                        } else {
                            callback.onFail(finalBody, finalCode);
                        }
                    }
                });
            }
        });
    }
}
