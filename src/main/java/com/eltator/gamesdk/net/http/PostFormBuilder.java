/*
 * Fluent builder for a form POST. Each setter stores its value in fields inherited from
 * TwHttpRequestBuilder and returns this, so calls can be chained, and build wraps the collected
 * values in a RequestCall. addDo, addParams, addMapParams and the two overWrite methods all put
 * into the same parameter map, so a later put under a key replaces an earlier one. params(Map)
 * swaps out the whole map and drops anything added before it.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求
 */
public class PostFormBuilder extends TwHttpRequestBuilder {

    public PostFormBuilder() {
        // Prepares the inherited params map before any add method puts into it.
        initParams();
    }

    @Override
    public RequestCall build() {
        // The parameter text is taken here from the map's toString, so parameters changed after
        // build do not reach the request.
        mParameters = params.toString();
        return new RequestCall(this);
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder addDo(String classAndDo) {
        // The action name travels as the ordinary form parameter do.
        params.put("do", classAndDo);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        // headers stays unset until headers(Map) or this method supplies a map, so it is created
        // lazily on the first single header.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        // Replaces the map outright, so a do or time entry added earlier is lost unless the new
        // map carries it.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addMapParams(Map<String, String> finalMapParams) {
        params.putAll(finalMapParams);
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity) {
        this.isShowprogressDia = isShowprogressDia;
        this.mActivity = activity;
        return this;
    }

    @Override
    public PostFormBuilder isShowprogressDia(boolean isShowprogressDia, Activity activity, String msg) {
        // Sets the dialog text first and then reuses the two-argument form, which records the flag
        // and the activity.
        this.diaMsg = msg;
        return isShowprogressDia(isShowprogressDia, activity);
    }

    @Override
    public PostFormBuilder isShowErrorMsg(boolean isShowErrorMsg, Activity activity) {
        this.isShowErrorMsg = isShowErrorMsg;
        this.mActivity = activity;
        return this;
    }

    @Override
    public PostFormBuilder overWriteTime(String time) {
        // Replaces any time value already in the parameters, and overWriteSign does the same for
        // sign.
        params.put("time", time);
        return this;
    }

    @Override
    public PostFormBuilder overWriteSign(String sign) {
        params.put("sign", sign);
        return this;
    }
}
