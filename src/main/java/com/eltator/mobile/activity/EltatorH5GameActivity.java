/*
 * Hosts an H5 game in a WebView and drives the SDK through it. onCreate initializes the SDK, and
 * init code 1 starts login. A successful login stores the user and token in SPUtils and loads the
 * game URL, while logout clears them and logs in again. The page reaches pay and logout through a
 * JavaScript object named eltator. Each lifecycle and result callback is forwarded to TwConnectSDK
 * after the framework call, and leaving the game goes through sdkExit and onExitResult.
 */
package com.eltator.mobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.mobile.util.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 游戏页: 初始化 SDK 并登录, 登录后加载游戏, 给页面提供 pay / logout
 */
public class EltatorH5GameActivity extends EltatorH5BaseActivity {

    private static final String TAG = "h5sdk";
    private WebView mWebView;

    /**
     * Any init code other than 1 is only logged, so login never starts.
     */
    private final TwSDKCallBack mCallBack = new TwSDKCallBack() {
        @Override
        public void onInitResult(int code) {
            Log.i(TAG, "callback onInitResult " + code);
            if (code == 1) {
                TwConnectSDK.getInstance().sdkLogin(EltatorH5GameActivity.this);
            }
        }

        @Override
        public void onLoginResult(TwUser user, boolean success) {
            Log.i(TAG, "callback onLoginResult " + success);
            if (!success) {
                return;
            }
            try {
                // game_usr_info holds JSON text with uname and uid. If building it fails, the
                // token is still saved and the game still loads.
                SPUtils.put(EltatorH5GameActivity.this, "game_usr_info",
                        new JSONObject().put("uname", user.getUsername()).put("uid", user.getUserID()).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SPUtils.put(EltatorH5GameActivity.this, "usr_session", user.getToken());
            // UrlUtil.getUrl builds the game address from the logged-in user.
            mWebView.loadUrl(UrlUtil.getUrl(user));
        }

        @Override
        public void onLogoutResult(int code) {
            Log.i(TAG, "callback onLogoutResult " + code);
            SPUtils.remove(EltatorH5GameActivity.this, "game_usr_info");
            SPUtils.remove(EltatorH5GameActivity.this, "usr_session");
            // Both stored keys are removed before sdkLogin starts a fresh login right away.
            TwConnectSDK.getInstance().sdkLogin(EltatorH5GameActivity.this);
        }

        @Override
        public void onPayResult(int code) {
            Log.i(TAG, "callback onPayResult " + code);
        }

        @Override
        public void onExitResult(boolean exit) {
            Log.i(TAG, "callback onExitResult " + exit);
            if (exit) {
                // Only a confirmed exit closes the activity.
                finish();
            }
        }
    };

    /**
     * 页面调用的 JS 接口, 名为 eltator
     */
    public class JsBridge {

        @JavascriptInterface
        public void pay(final String json) {
            // WebView calls JavascriptInterface methods on its own background thread, so the SDK
            // call is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TwConnectSDK.getInstance().sdkPay(EltatorH5GameActivity.this, new TWPayParams().fromJson(new JSONObject(json)));
                    } catch (JSONException e) {
                        // Malformed JSON from the page is logged and no payment starts.
                        Log.e(TAG, "pay params: " + e.getMessage());
                    }
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TwConnectSDK.getInstance().sdkLogout(EltatorH5GameActivity.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // JavaScript and DOM storage are enabled for the game page. A plain WebViewClient keeps
        // navigation inside this WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is exposed to the page as window.eltator, and only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new JsBridge(), "eltator");
        setContentView(mWebView);
        // The WebView must exist before initSDK, because the login callback loads the game into
        // it.
        TwConnectSDK.getInstance().onCreate(savedInstanceState);
        TwConnectSDK.getInstance().initSDK(this, savedInstanceState, mCallBack);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; the SDK decides through
        // onExitResult.
        TwConnectSDK.getInstance().sdkExit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TwConnectSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwConnectSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TwConnectSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TwConnectSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TwConnectSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwConnectSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwConnectSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TwConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TwConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TwConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TwConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
