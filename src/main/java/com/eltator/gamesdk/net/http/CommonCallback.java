/*
 * RequestCall calls onSuccess for HTTP 200 and onFail otherwise, passing status 0 when an
 * exception occurred.
 */
package com.eltator.gamesdk.net.http;

/**
 * 网络请求的原始回调, 在主线程回调
 */
public abstract class CommonCallback {

    public abstract void onSuccess(String data, String url, String mParameters);

    public abstract void onFail(int errorCode, String errorMsg, String url, String mParameters, String json);
}
