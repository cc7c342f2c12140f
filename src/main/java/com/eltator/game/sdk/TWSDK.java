/*
 * Lazily created singleton that holds the game's listener, the current Activity and Application,
 * and the logged-in TwUser. init records the Activity and starts one-tap login when ONELOGIN_APPID
 * is in meta-data. Login results from onEltatorLoginResult and status codes from onResult are
 * posted to the main thread before they reach the listener.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.onelogin.TwOneLoginHelper;

import org.json.JSONObject;

/**
 * SDK 的核心单例: 保存监听、用户和上下文, 分发结果
 */
public class TWSDK {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile TWSDK sTWSDK;
    /**
     * Bound to the main Looper, so every listener call posted through it runs on the UI thread,
     * whatever thread produced the result.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TWSDKListener mListener;
    private Activity mActivity;
    private Application mApplication;
    private TwUser mUser;

    public static TWSDK getInstance() {
        if (sTWSDK == null) {
            synchronized (TWSDK.class) {
                if (sTWSDK == null) {
                    sTWSDK = new TWSDK();
                }
            }
        }
        return sTWSDK;
    }

    public void setSDKListener(TWSDKListener listener) {
        this.mListener = listener;
    }

    /**
     * Must run before getContext, getApplication or the plugin classes that cast getContext to
     * Activity; until then those return null.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mApplication = activity.getApplication();
        try {
            // Any failure here, including a missing package, is printed and skipped; mActivity and
            // mApplication are already set by then.
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object appId = meta == null ? null : meta.get("ONELOGIN_APPID");
            if (appId != null) {
                // The token prefetch is requested only after the helper has been initialised with
                // the app id.
                TwOneLoginHelper.getInstance().init(activity, appId.toString());
                TwOneLoginHelper.getInstance().preGetToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 渠道 SDK 初始化. 此版本没有渠道 SDK, 直接成功
     */
    public void thirdSDKinit() {
        onResult(1, "init success");
    }

    public void setUserNull() {
        mUser = null;
    }

    // 以下生命周期交给渠道 SDK; 此版本没有渠道 SDK
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public Context getContext() {
        return mActivity;
    }

    public Application getApplication() {
        return mApplication;
    }

    public TwUser getUser() {
        return mUser;
    }

    public void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * SDK 自己的登录完成, json 来自 TwLoginControl
     */
    public void onEltatorLoginResult(String json) {
        try {
            // Missing JSON keys become "" through optString; invalid JSON is printed, and neither
            // the user nor the listener changes.
            JSONObject result = new JSONObject(json);
            final TwUser user = new TwUser();
            user.setSuc(true);
            user.setUsername(result.optString("username"));
            user.setSessionid(result.optString("sessionid"));
            user.setToken(result.optString("token"));
            user.setUserID(result.optString("userID"));
            // mUser is set on the calling thread before the posted task runs, so getUser already
            // returns the new user inside onAuthResult.
            mUser = user;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the posted task runs, so one set after the call
                    // but before the task still receives the result; with no listener the result
                    // is dropped.
                    if (mListener != null) {
                        mListener.onAuthResult(user);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes in use include 1 for init, 8 for logout and 34 for exit.
     */
    public void onResult(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResult(code, msg);
                }
            }
        });
    }
}
