/*
 * Wraps the OneLoginHelper SDK to offer one-tap login with the device's own number in a dialog,
 * reporting each outcome through one AbstractTwOneLoginListener. The expected order is init with
 * an app id, then preGetToken to fetch the number, then requestToken to show the dialog.
 * requestToken stops if init failed or the prefetched result expired, and in the expired case it
 * prefetches again. Before the dialog opens, it registers two custom views and builds a theme
 * whose sizes scale from the screen. A single shared instance holds the app id and listener, and
 * each callback null-checks the listener.
 */
package com.eltator.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONObject;

/**
 * 一键登录管理类
 */

public class TwOneLoginHelper {
    //存储appid
    private String mAppid;
    /**
     * Receives every result and navigation request and may be null, in which case results are
     * dropped. Pending callbacks read this field when they fire, so replacing it redirects them.
     */
    private AbstractTwOneLoginListener mAbstractTwOneLoginListener;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance; only
     * the first caller to get past both checks creates it.
     */
    private static volatile TwOneLoginHelper sOneLoginHelper;

    public static TwOneLoginHelper getInstance() {
        if (sOneLoginHelper == null) {
            synchronized (TwOneLoginHelper.class) {
                if (sOneLoginHelper == null) {
                    sOneLoginHelper = new TwOneLoginHelper();
                }
            }
        }
        return sOneLoginHelper;
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener abstractTwOneLoginListener) {
        this.mAbstractTwOneLoginListener = abstractTwOneLoginListener;
    }

    /**
     * sdk初始化接口
     *
     * @param app
     * @param appid
     */
    public void init(Context app, String appid) {
        // Must run before preGetToken, which hands the stored app id to the SDK; until then mAppid
        // is null.
        Log.e("h5sdk", "init appid = " + appid);
        OneLoginHelper.with().setLogEnable(true).init(app, appid);
        mAppid = appid;
    }

    ////根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 65 dp gives
        // 97.5 + 0.5 = 98.0, which becomes 98 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dpi(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Subtracts 0.5 and truncates, so the result rounds down: at density 3.0, 864 px gives
        // 863.5 / 3 = 287.8, which becomes 287 dp.
        return (int) ((pxValue - 0.5f) / scale);
    }

    //自定义view
    private void initCustomView(final Activity activity, float heightRadio, final boolean hideRegister) {
        //顶部布局
        int layout_logo = addRInfo(activity, "layout", "eltator_dialog_one_key_logo");
        // The top logo strip is inflated without a parent. Its height is 65 dp scaled by
        // heightRadio, and it is registered with the SDK under the key viewLogo.
        final RelativeLayout logoLayout = (RelativeLayout) activity.getLayoutInflater().inflate(layout_logo, null);

        // The topbar logo stays visible only when the H5GAME_ISTANWANLOGO meta-data is true; a
        // missing or unreadable flag hides it.
        boolean isEltatorLogo = getBooleanFromMateData(activity, "H5GAME_ISTANWANLOGO");
        if (!isEltatorLogo) {//如果没有.默认显示玩家应用的logo
            int eltator_logo_topbar = addRInfo(activity, "id", "eltator_logo_topbar");
            logoLayout.findViewById(eltator_logo_topbar).setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(activity, 65 * heightRadio));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoLayout.setLayoutParams(params);
        AuthRegisterViewConfig registerViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(logoLayout).setRootViewId(0).build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("viewLogo", registerViewConfig);

        //自定义view-底部布局
        int layoutCustom = addRInfo(activity, "layout", "eltator_dialog_one_key_custom");
        RelativeLayout customRLayout = (RelativeLayout) activity.getLayoutInflater().inflate(layoutCustom, null);
        RelativeLayout.LayoutParams customLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed 274 dp times heightRadio from the top, the same ratio the theme applies to its
        // other rows, so the block keeps its place relative to them as the dialog scales.
        customLayoutParams.setMargins(0, dip2px(activity, 274 * heightRadio), 0, 0);//距离顶部距离
        customLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customRLayout.setLayoutParams(customLayoutParams);//布局样式
        // Hiding registration also hides the centre divider, leaving the account-login entry on
        // its own.
        if (hideRegister) {//二次验证登录，去掉快速注册
            int eltator_one_register_parent = addRInfo(activity, "id", "eltator_one_register_parent");
            customRLayout.findViewById(eltator_one_register_parent).setVisibility(View.GONE);//快速注册
            int center_line = addRInfo(activity, "id", "center_line");
            customRLayout.findViewById(center_line).setVisibility(View.GONE);//中间的分割线
        }

        //自定义view-底部的登录
        int eltator_account_login = addRInfo(activity, "id", "eltator_account_login");
        // Each custom button first asks the SDK to close its auth screen, then hands navigation to
        // the listener.
        customRLayout.findViewById(eltator_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoAccountLogin();
                }
            }
        });
        //快速注册
        int eltator_one_register = addRInfo(activity, "id", "eltator_one_register");
        customRLayout.findViewById(eltator_one_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener != null) {
                    mAbstractTwOneLoginListener.gotoRegister();
                }
            }
        });
        AuthRegisterViewConfig authRegisterViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(customRLayout).setRootViewId(0).build();
        // Registered under orderLogin; requestToken calls this method before it asks the SDK for
        // the dialog.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("orderLogin", authRegisterViewConfig);

    }


    /**
     * 预取号,默认不获取token
     */
    public void preGetToken() {
        // Passes false, which is only echoed back to onPreGetTokenSuccess; what it triggers is up
        // to the listener.
        preGetToken(false);
    }

    /**
     * 预取号
     *
     * @param requestToken true 预取号完成后获取token,
     *                     false 只获取号码
     */
    public void preGetToken(final boolean requestToken) {
        // Uses the app id saved by init and passes 5000 as the SDK's timeout argument.
        // requestToken itself is not sent to the SDK; it only travels back to the listener, which
        // learns whether this prefetch should continue into a login.
        OneLoginHelper.with()
                .preGetToken(mAppid, 5000, new AbstractOneLoginListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        Log.e("h5sdk", "预取号 = " + jsonObject.toString());
                        // Only status 200 counts as success and carries the number. Any other
                        // status, including a missing one that optInt reads as 0, goes to
                        // onPreGetTokenFail.
                        int code = jsonObject.optInt("status");
                        if (code == 200) {
                            String number = jsonObject.optString("number");
                            if (mAbstractTwOneLoginListener != null) {
                                mAbstractTwOneLoginListener.onPreGetTokenSuccess(number, requestToken);
                            }
                        } else {
                            if (mAbstractTwOneLoginListener != null) {
                                JSONObject metadata = jsonObject.optJSONObject("metadata");
                                // error_data comes from the nested metadata object; when that
                                // object is absent, the listener gets an empty string.
                                String errorData = metadata == null ? "" : metadata.optString("error_data");
                                mAbstractTwOneLoginListener.onPreGetTokenFail(code, errorData);
                            }
                        }
                    }
                });
    }



    /**
     * 一键登录
     *
     * @param activity
     * @param hideRegister 是否隐藏快速注册视图
     */

    public void requestToken(final Activity activity, final boolean hideRegister) {
        // Supplies a fixed agreement page address as the protocol link.
        requestToken(activity, "http://www.sample-games.example/app/xieyi.html", hideRegister);
    }
    /**
     * 一键登录
     *
     * @param activity
     * @param protocol     用户协议地址
     * @param hideRegister 是否隐藏快速注册视图
     */
    public void requestToken(final Activity activity, String protocol, final boolean hideRegister) {
        // Both guards report to the listener, with -1 for init and -2 for an expired prefetch, and
        // return before any UI is built.
        if (!OneLoginHelper.with().isInitSuccess()) {//判断初始化
            if (mAbstractTwOneLoginListener != null) {
                mAbstractTwOneLoginListener.onRequestTokenFail(-1, "初始化失败");
            }
            return;
        }
        // After reporting -2, this calls preGetToken(true), so a later onPreGetTokenSuccess
        // arrives with requestToken true and the listener can call requestToken again.
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {//判断预取号
            if (mAbstractTwOneLoginListener != null) {
                mAbstractTwOneLoginListener.onRequestTokenFail(-2, "预取号已过期");
            }
            //重新调用预取号
            preGetToken(true);
            return;
        }
        //弹框获取token
        //窗口的宽高
        int dialogWidth;
        int dialogHeight;

        // Dialog size comes from the screen width in portrait and the height in landscape: 80% for
        // width and 83% for height, converted to dp. At 1080 px and density 3.0, 864 px gives 287
        // dp and 896.4 px gives 298 dp.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            dialogWidth = px2dpi(activity, (float) (metrics.widthPixels * 0.80));
            dialogHeight = px2dpi(activity, (float) (metrics.widthPixels * 0.83));
        } else {
            //横屏
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            dialogWidth = px2dpi(activity, (float) (metrics.heightPixels * 0.80));
            dialogHeight = px2dpi(activity, (float) (metrics.heightPixels * 0.83));
        }
        //默认值
        float defaultWidth = 290.0f;
        float defaultHeight = 300.0f;
        //计算比例高度
        float widthRadio = dialogWidth / defaultWidth;
        float heightRadio = dialogHeight / defaultHeight;
        // In the theme below, vertical offsets scale by heightRadio and button and privacy widths
        // by widthRadio. The switch text colour follows the same H5GAME_ISTANWANLOGO flag that
        // controls the topbar logo.
        Log.e("h5sdk", "一键登录弹窗 dialogWidth = " + dialogWidth + " dialogHeight = " + dialogHeight + "widthRadio = " + widthRadio + "  heightRadio = " + heightRadio);
        //自定义view
        initCustomView(activity, heightRadio, hideRegister);
        //设置一键登录dialog模样
        final OneLoginThemeConfig themeConfig = new OneLoginThemeConfig.Builder()
                .setDialogTheme(true, dialogWidth, dialogHeight, 0, 0, false, false)
                .setAuthBGImgPath("eltator_one_login_bg")
                .setAuthNavLayout(Color.parseColor("#00000000"), 70, true, true)//导航条颜色
                .setLogoImgView("eltator_logo_bar", dialogWidth, 70, true, 0, 0, 0)
                .setNumberView(Color.parseColor("#333333"), 22, (int) (80 * heightRadio), 0, 0)
                .setSloganView(Color.parseColor("#D2D2D2"), 10, (int) (112 * heightRadio), 0, 0)
                .setLogBtnLayout("eltator_shape_all_round", (int) (230 * widthRadio), (int) (36 * heightRadio), (int) (145 * heightRadio), 0, 0)
                .setLogBtnTextView("本机号码一键登录", Color.parseColor("#FFFFFF"), 15)
                .setSwitchView("其他手机号码登录", Color.parseColor(getBooleanFromMateData(activity, "H5GAME_ISTANWANLOGO") ? "#ffcb1a" : "#f96252"), 15, false,
                        (int) (195 * heightRadio), 0, 0)
                .setSwitchViewLayout("eltator_shape_border_round", (int) (230 * widthRadio), (int) (36 * heightRadio))
                .setPrivacyLayout((int) (265 * widthRadio), (int) (242 * heightRadio), 0, 0, true)
                .setPrivacyCheckBox("eltator_checkbox_gray_false", "eltator_checkbox_gray_true", true,9,9)
                .setPrivacyClauseView(Color.parseColor("#CCCCCC"), Color.parseColor("#FFA444"), 10)
                .setPrivacyTextView("我已阅读并同意", "和", "", "")
                .setPrivacyClauseText("用户协议及隐私政策", protocol, "", "", "", "")
                .build();

        //请求弹窗
        OneLoginHelper.with()
                .requestToken(themeConfig, new AbstractOneLoginListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // The SDK's auth screen is closed on every result, success or not, before
                        // the listener hears about it.
                        OneLoginHelper.with().dismissAuthActivity();
                        int code = jsonObject.optInt("status");
                        // A non-200 status reports only the code, with an empty message. On
                        // success, the three values are read with optString, so a missing field
                        // arrives as an empty string.
                        if (code != 200) {
                            if (mAbstractTwOneLoginListener != null) {
                                mAbstractTwOneLoginListener.onRequestTokenFail(code, "");
                            }
                            return;
                        }
                        String processId = jsonObject.optString("process_id");
                        String token = jsonObject.optString("token");
                        String authcode = jsonObject.optString("authcode");
                        if (mAbstractTwOneLoginListener != null) {
                            mAbstractTwOneLoginListener.onRequestTokenSuccess(processId, token, authcode);
                        }

                    }

                    @Override
                    public void onAuthActivityCreate(Activity activity) {
                        super.onAuthActivityCreate(activity);
                        // The SDK's auth activity is made full screen as soon as it is created,
                        // and only then is the listener notified.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        if (mAbstractTwOneLoginListener != null) {
                            mAbstractTwOneLoginListener.onAuthActivityCreate();
                        }
                    }

                    @Override
                    public void onSwitchButtonClick() {
                        super.onSwitchButtonClick();
                        // The switch button and, below, the back button both close the dialog and
                        // route the user to gotoOrderPhoneLogin.
                        OneLoginHelper.with().dismissAuthActivity();

                        if (mAbstractTwOneLoginListener != null) {
                            mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                        }
                    }

                    @Override
                    public void onBackButtonClick() {
                        super.onBackButtonClick();
                        OneLoginHelper.with().dismissAuthActivity();

                        if (mAbstractTwOneLoginListener != null) {
                            mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                        }
                    }
                });

    }

    /**
     * 资源管理类
     *
     * @param activity
     * @param type     类型
     * @param name   资源id名
     * @return
     */
    public static int addRInfo(Activity activity, String type, String name) {
        // Looks a resource up by type and name in the activity's package. It returns 0 when no
        // such resource exists, and callers pass the value straight to inflate or findViewById.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }


    /**
     * 判断预获取token 是否有效
     *
     * @return
     */
    public boolean isPreGetTokenResultValidate() {
        return OneLoginHelper.with().isPreGetTokenResultValidate();
    }


    /**
     * 读取mate-data
     *
     * @param c
     * @param key meta-data 的键
     * @return
     */
    public static boolean getBooleanFromMateData(Context c, String key) {
        // Returns false when the package info can't be read, the app has no meta-data, or the key
        // is absent. A value that is present but not a boolean also yields false, because
        // Bundle.getBoolean falls back to the default on a type mismatch.
        PackageManager manager = c.getPackageManager();
        ApplicationInfo info;
        try {
            info = manager.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        Bundle meta = info.metaData;
        if (null == meta) {
            return false;
        }
        Object o = meta.get(key);
        if (null == o) {
            return false;
        }
        return meta.getBoolean(key, false);
    }

}
