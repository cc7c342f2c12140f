/*
 * Acts as a launch screen: it clears the stored login session, optionally requests a callback URL
 * carried in the launch intent, waits for runtime permissions, then opens EltatorH5GameActivity.
 * Before opening it, it decides whether the game uses the X5 web engine or the system WebView.
 * Preparation runs in onStart when no permission request is pending, or in
 * onRequestPermissionsResult once all permissions are granted, and both paths run initCache then
 * initX5. The X5 success and failure branches, and both shortcuts in initX5, end in toMain. The X5
 * outcome is persisted under the x5_state preference so later launches can skip initialization.
 */
package com.eltator.mobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landebex.boom.Boom;
import com.landebex.logger.Logger;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.EltatorOkhttpCallback;
import com.eltator.gamesdk.permission.PermissionListener;
import com.eltator.gamesdk.permission.PermissionManager;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.webview.cache.WebViewCacheUtils;
import com.eltator.x5webview.X5Init;
import com.eltator.x5webview.X5InitListener;
import com.eltator.x5webview.X5Manager;

public class EltatorH5InitActivity extends EltatorH5BaseActivity {
    private static final String X5_STATE = "x5_state";
    /**
     * Created lazily by the first initX5 that actually needs X5, then reused when initX5 runs
     * again from onStart or the permission callback.
     */
    private volatile X5Init x5Init;
    /**
     * Read and written only inside the synchronized toMain, so the game activity is launched and
     * this one finished at most once, even if initX5 runs from both entry points.
     */
    boolean isMainStarted = false;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("h5sdk", "EltatorH5InitActivity oncreate");
        setContentView(TwUtils.addRInfo(this, "layout" , "game_initlayout"));
        PermissionManager.getDefault().init(this);
        // Runs on every creation, so each launch starts without the previously stored user info
        // and session token.
        cleanCache();//清除缓存
        Uri uri = getIntent().getData();
        if (uri != null) {
            // When the launch intent carries a URI with a callbackurl parameter, that address is
            // requested once with no parameters, and both success and failure are ignored.
            String callbackurl = uri.getQueryParameter("callbackurl");
            android.util.Log.e("h5sdk","callbackurl: "+callbackurl);
            if (callbackurl != null) {
                //回调
                TwAPI.getInstance().stringNet(callbackurl, null, new EltatorOkhttpCallback() {
                    @Override public void onSuccess(String json) {
                    }

                    @Override public void onFail(String error, int code) {
                    }
                });
            } else {
                //回调地址为空
                android.util.Log.e("h5sdk","回调地址为空");
            }
        } else {
            android.util.Log.e("h5sdk","正常启动");
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // While permissions are still outstanding nothing is initialized here;
        // onRequestPermissionsResult repeats these same two steps after everything is granted.
        if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
            initCache();
            initX5();
        }
    }

    private void initCache() {
        WebViewCacheUtils.init(getApplication().getApplicationContext());
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initX5() {
        // A stored true means an earlier launch finished X5 init successfully, so init is skipped
        // and the game opens straight away.
        boolean x5_state = (Boolean) SPUtils.get(this, X5_STATE, false);
        // Manifest meta-data decides whether this build wants X5 at all; a false or missing flag
        // sends the game to the system WebView.
        boolean isX5Core = TWHttpUtils.getBooleanFromMateData(this, "H5GAME_ISX5WEBVIEW");
        Boom.put("x5_status", "x5_status", x5_state).put("is_core", isX5Core);
        android.util.Log.i("EltatorH5InitActivity", "isX5Core:" + isX5Core);
        if (x5_state) {
            toMain();/*走x5*/
            return;
        }
        if (!isX5Core) {
            toMain();/*走系统的*/
            return;
        }
        if (x5Init == null) {
            x5Init = X5Manager.getdefault().createX5(this);
        }
        // Success and failure both open the game and differ only in what they store for the next
        // launch. The preference write still runs after toMain, because finish only schedules the
        // activity to close.
        x5Init.init(new X5InitListener() {
            @Override public void onInitStart() {
                Log.i(getClass().getSimpleName(), "x5 init");
            }

            @Override public void onInitSuccess() {
                Log.i(getClass().getSimpleName(), "x5 init Success");
                toMain();
                SPUtils.put(EltatorH5InitActivity.this, X5_STATE, true);
            }

            @Override public void onInitFail() {
                Log.i(getClass().getSimpleName(), "x5 init Fail");
                toMain();
                SPUtils.put(EltatorH5InitActivity.this, X5_STATE, false);
            }

            @Override public void onX5CoreInstalled() {
                Log.i(getClass().getSimpleName(), "x5 core installed");
            }
        });
    }



    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PermissionManager's request code is handled. Its listener fires when every
        // permission was granted, and then runs the same initialization as onStart.
        if (requestCode == PermissionManager.REQUEST_CODE) {
            PermissionManager.getDefault().onRequestPermissionsResult(this, PermissionManager.REQUEST_CODE, permissions, grantResults, new PermissionListener() {
                @Override public void onAllPermissionGranted() {
                    initCache();
                    initX5();
                }
            });
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.w("onConfigurationChanged->%s", newConfig.orientation);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getDefault().onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to PermissionManager unfiltered.
        PermissionManager.getDefault().onActivityForResult(this, requestCode, resultCode, data);
    }


    private synchronized void toMain() {
        if (isMainStarted) return;
        isMainStarted = true;
        startActivity(new Intent(this, EltatorH5GameActivity.class));
        finish();
    }


    /**
     * 清除当前缓存的用户信息和token信息
     */
    private void cleanCache() {
        SPUtils.remove(EltatorH5InitActivity.this, "game_usr_info");//清除用户信息
        SPUtils.remove(EltatorH5InitActivity.this, "usr_session");//清除token信息
    }


}
