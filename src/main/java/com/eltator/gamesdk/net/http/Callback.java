/*
 * Turns a raw HTTP response string into a typed result and routes it to success or error hooks.
 * onSuccess parses the body with Gson into the Type given to the constructor. A ret of 1 goes
 * through onNextData, which logs and then calls the abstract onNext. Any other ret, a transport
 * failure passed to onFail, or an exception during handling is logged and delivered to onError and
 * the optional onErrorData overrides.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.BaseData;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * T must extend BaseData because getRet and getMsg are read from each parsed body.
 */
public abstract class Callback<T extends BaseData> extends CommonCallback {
    private Type mType;
    public Type getmType() {
        return mType;
    }

    /**
     * mType is what Gson parses into; it must describe T or a subtype, because the result is used
     * as T without a check here.
     */
    public Callback(Type mType) {
        this.mType = mType;
    }

    @Override
    public void onSuccess(String data, String url, String mParameters) {
        try {
            T t = new Gson().fromJson(data, mType);
            // Only ret 1 counts as success; any other value, including 0, is a server-side error.
            if (t.getRet() == 1) {
                onNextData(t,url,mParameters,data);
            } else {
                // Server errors reach both onErrorData overloads, the parsed-object one last; the
                // exception branch and onFail skip onErrorData(T) because no parsed object exists
                // there.
                logFailMessage(t.getRet(), t.getMsg(), url, mParameters, data);
                onError(t.getRet(), t.getMsg());
                onErrorData(t.getRet(), t.getMsg(),url,mParameters,data);
                onErrorData(t);
            }
        } catch (Exception e) {
            // Any exception lands here with the fixed code -10086: malformed JSON, a null parse
            // result failing at getRet (Gson returns null for empty input), or an exception thrown
            // by the onNext and onError hooks themselves.
            e.printStackTrace();
            Log.e("gamesdk", "" + e.getMessage());
            logFailMessage(-10086, "请求数据失败:" + e.getMessage(), url, mParameters, data);
            onError(-10086, "请求数据失败:" + e.getMessage());
            onErrorData(-10086, "请求数据失败:" + e.getMessage(),url,mParameters,data);
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg, String url, String mParameters, String json) {
        logFailMessage(errorCode,errorMsg,url,mParameters,json);
        onError(errorCode, errorMsg);
        onErrorData(errorCode,errorMsg,url,mParameters,json);
    }
    /**
     * 打印错误日志
     */
    private void logFailMessage(int errorCode, String errorMsg, String url, String mParameters, String json){
        Log.e("\nCallback onFail: \n" +
                "<-----begin----->" +
                "url : " + url +
                "\nmParameters : " + mParameters +
                "\nerrorCode : " + errorCode +
                "\nerrorMsg : " + errorMsg +
                "\njson : " + json +
                "\n<-----end----->");
    }

    public void onNextData(T t,String url,String mParameters,String data){
        Log.i("\nCallback onSuccess: \n" +
                "<-----begin----->" +
                "\nurl : " + url +
                "\nmParameters : " + mParameters +
                "\njson is " + data +
                "\n<-----end----->");
        // Runs after the log; anything it throws is caught in onSuccess and reported as error
        // -10086, so onError can follow a partly run onNext.
        onNext(t);
    }
    protected abstract void onNext(T t);

    /**
     * 请求失败回调方法1，有错误vo
     * @param errorT vo 实体
     */
    public void onErrorData(T errorT){

    }
    /**
     * 请求失败回调方法2，有错误code和msg
     */
    public void onErrorData(int errorCode, String errorMsg,String url,String mParameters,String json){

    }
    /**
     * 请求失败回调方法3，有错误code和msg
     */
    protected abstract void onError(int errorCode, String errorMsg);
}
