/*
 * The caller's transport contract: send a JSON body to host plus path, then answer once with JSON
 * or an error code and message.
 */
package com.landebex.boom;

import org.json.JSONObject;

/**
 * 由使用方实现的网络请求, 回调必须异步
 */
public interface BoomRequest {

    void onRequest(String host, String path, JSONObject body, BoomRequestCallBack callBack);

    interface BoomRequestCallBack {
        void onResponse(JSONObject jsonObject);

        void onError(int code, String msg);
    }
}
