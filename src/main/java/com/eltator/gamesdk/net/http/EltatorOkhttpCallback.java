/*
 * Callback pair for a raw JSON reply or an error message with its code.
 */
package com.eltator.gamesdk.net.http;

public interface EltatorOkhttpCallback {
    void onSuccess(String json);

    void onFail(String error, int code);
}
