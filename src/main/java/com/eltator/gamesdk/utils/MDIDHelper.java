/*
 * Fetches device ids through MdidSdkHelper.InitSdk on HttpUtility.EXECUTOR and passes them to
 * MDIDCallBack. The callback therefore runs off the caller's thread.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import com.bun.miitmdid.MdidSdkHelper;
import com.eltator.gamesdk.net.net.HttpUtility;

/**
 * 获取 OAID; 没有时也回调 (空 id), 在工作线程回调
 */
public class MDIDHelper {

    private final Context mContext;
    private final MDIDCallBack mCallBack;

    public MDIDHelper(Context context, MDIDCallBack callBack) {
        // Only the application context is kept, not the context object passed in.
        mContext = context.getApplicationContext();
        mCallBack = callBack;
    }

    public void start() {
        HttpUtility.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the anonymous listener set a flag that run can read
                // afterwards. If onIds has not fired by the time InitSdk returns, the callback
                // gets three empty strings instead.
                final boolean[] answered = {false};
                MdidSdkHelper.InitSdk(mContext, false, new MdidSdkHelper.IdListener() {
                    @Override
                    public void onIds(String oaid, String vaid, String aaid) {
                        answered[0] = true;
                        mCallBack.MDIDValid(oaid, vaid, aaid);
                    }
                });
                if (!answered[0]) {
                    mCallBack.MDIDValid("", "", "");
                }
            }
        });
    }

    public interface MDIDCallBack {
        void MDIDValid(String oaid, String vaid, String aaid);
    }
}
