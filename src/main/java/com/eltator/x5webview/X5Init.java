/*
 * Starts X5 initialization for an Activity and reports progress to X5InitListener. onInitStart
 * fires synchronously, then both library callbacks are routed through runOnUiThread.
 * onViewInitFinished maps isX5 true to onInitSuccess and false to onInitFail.
 */
package com.eltator.x5webview;

import android.app.Activity;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 初始化腾讯 X5 内核; 没有内核时回调失败, 使用系统 WebView. 回调在主线程
 */
public class X5Init {

    private final Activity mActivity;

    public X5Init(Activity activity) {
        mActivity = activity;
    }

    public void init(final X5InitListener listener) {
        listener.onInitStart();
        // Only the application context goes to initX5Environment; mActivity is kept for posting
        // the callbacks to the UI thread.
        QbSdk.initX5Environment(mActivity.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onX5CoreInstalled();
                    }
                });
            }

            @Override
            public void onViewInitFinished(final boolean isX5) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isX5) {
                            listener.onInitSuccess();
                        } else {
                            listener.onInitFail();
                        }
                    }
                });
            }
        });
    }
}
