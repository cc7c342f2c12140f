/*
 * Sends Boom's requests by joining host and path and POSTing the JSON body on
 * HttpUtility.EXECUTOR. The Boom callback runs on that worker thread: onResponse for a 200 reply
 * parsed as JSON, onError otherwise.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.net.HttpCallResult;
import com.eltator.gamesdk.net.net.HttpUtility;
import com.landebex.boom.BoomRequest;

import org.json.JSONObject;

/**
 * Boom 的网络请求: 在工作线程 POST JSON, 在该线程回调
 */
public class TwBoomRequest implements BoomRequest {

    // 不为空时替换 Boom 的日志服务器地址
    public static volatile String sHost;

    @Override
    public void onRequest(final String host, final String path, final JSONObject body, final BoomRequestCallBack callBack) {
        // A non-null sHost replaces only the host; the path is still appended to it.
        final String url = (sHost != null ? sHost : host) + path;
        HttpUtility.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpCallResult result = HttpUtility.request(url, body.toString(), "application/json");
                    if (result.state != 200) {
                        callBack.onError(result.state, result.result);
                        return;
                    }
                    callBack.onResponse(new JSONObject(result.result));
                } catch (Exception e) {
                    // Code 0 covers connection failures and a 200 body that is not valid JSON.
                    callBack.onError(0, e.getMessage());
                }
            }
        });
    }
}
