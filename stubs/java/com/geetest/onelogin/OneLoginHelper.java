/*
 * Stand-in for the Geetest OneLogin SDK (a sign-in service, not served), called members only. It draws no auth
 * page: the pre-fetch reads the phone's own number (TelephonyManager line 1), and the token it hands out is
 * derived from that number, for the stand-in server's once_login to read back.
 */
package com.geetest.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneLoginHelper {

    // 预取号的有效期
    private static final long PRE_TOKEN_VALID_TIME = 10 * 60 * 1000;
    private static final OneLoginHelper sHelper = new OneLoginHelper();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Activity mActivity;
    private boolean mInitSuccess;
    private String mNumber;
    private long mPreGetTokenTime;

    public static OneLoginHelper with() {
        return sHelper;
    }

    /**
     * The flag is ignored here, whereas the SDK switches its own logging on or off.
     */
    public OneLoginHelper setLogEnable(boolean enable) {
        return this;
    }

    public void init(Context context, String appId) {
        mContext = context.getApplicationContext();
        mActivity = context instanceof Activity ? (Activity) context : null;
        mInitSuccess = !TextUtils.isEmpty(appId);
        mNumber = null;
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    public boolean isPreGetTokenResultValidate() {
        return mNumber != null && SystemClock.elapsedRealtime() - mPreGetTokenTime < PRE_TOKEN_VALID_TIME;
    }

    /**
     * Custom views for the auth page are dropped here; the SDK adds them to that page.
     */
    public void addOneLoginRegisterViewConfig(String key, AuthRegisterViewConfig config) {
    }

    /**
     * This is empty here; in the SDK it closes the authorization page it opened.
     */
    public void dismissAuthActivity() {
    }

    public void preGetToken(String appId, int timeout, final AbstractOneLoginListener listener) {
        String number = null;
        if (mInitSuccess) {
            try {
                number = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            } catch (SecurityException e) {
                number = null;
            }
        }
        final JSONObject result = new JSONObject();
        try {
            if (TextUtils.isEmpty(number)) {
                result.put("status", 500);
                result.put("metadata", new JSONObject().put("error_data", mInitSuccess ? "no phone number" : "not initialized"));
            } else {
                mNumber = number;
                mPreGetTokenTime = SystemClock.elapsedRealtime();
                result.put("status", 200);
                result.put("number", number.length() > 7 ? number.substring(0, 3) + "****" + number.substring(number.length() - 4) : number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        final JSONObject result = new JSONObject();
        try {
            if (isPreGetTokenResultValidate()) {
                result.put("status", 200);
                result.put("process_id", UUID.randomUUID().toString());
                result.put("token", Base64.encodeToString(mNumber.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));
                result.put("authcode", UUID.randomUUID().toString().substring(0, 8));
            } else {
                result.put("status", 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    listener.onAuthActivityCreate(mActivity);
                }
                listener.onResult(result);
            }
        });
    }
}
