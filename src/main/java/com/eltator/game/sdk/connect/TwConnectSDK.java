/*
 * Connects a game to the SDK's startup, login, payment, logout, exit and activity lifecycle.
 * Startup runs as a chain of callbacks: initSDK, then the backup domain lookup, then MDID on API
 * 29 and above, then the login_init request, then an optional agreement dialog, and finally
 * initConfig, which sends the install, simulator and crash reports. Results reported through TWSDK
 * come back to mSDKListener, which turns numeric codes into calls on the game's TwSDKCallBack.
 * isEltator chooses between the in-house login and payment (TwLoginControl, TwControlCenter) and
 * the plugin path (EltatorUser, EltatorPay). The steps share the static instance and callback,
 * mLoginPlatformFlag, TwBaseInfo globals and SPUtils preference keys.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.landebex.boom.Boom;
import com.landebex.safeverify.SafeManager;
import com.eltator.game.sdk.TWConfig;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.order.TWOrder;
import com.eltator.game.sdk.order.TWOrderUtils;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.utils.IsFastClickUtils;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.R;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.bindphone.BindPhoneSwitchManager;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.dialog.TwAgreementDialog;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.dialog.TwNoticeBeforeLoginDialog;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.ChackAccountUpgradeBean;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.model.ShowPopImgData;
import com.eltator.gamesdk.net.model.WxPlatform;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.SafeLibUtil;
import com.eltator.gamesdk.utils.TwCrashHandlerInfoUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.worker.TwWorker;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.LogoutEvent;
import com.eltator.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;
import com.zeda.crash.ZDCrash;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through getInstance, but the public constructor lets other instances be made; the callback
 * and login platform flag are static, so all instances share them.
 */
public class TwConnectSDK {
    /**
     * Holds the runtime class's toString, e.g. "class com.eltator.game.sdk.connect.TwConnectSDK",
     * and is passed as the tag in error uploads.
     */
    private final String TAG = this.getClass().toString();
    private static TwConnectSDK mInstance = null;
    /**
     * Set by initSDK; every branch of mSDKListener calls it without a null check, so initSDK must
     * run before any result is reported.
     */
    private static TwSDKCallBack mSDKCallBack = null;
    private static final String THIRDPLATFORM = "0";
    private static final String TWPLATFORM = "1";
    /**
     * Starts as "0" and is replaced by the platform value returned from getLoginType; once it is
     * "1", isEltator returns true for the rest of the process.
     */
    private static String mLoginPlatformFlag = THIRDPLATFORM;
    /**
     * 1 means the agreement feature is on; it is set from the login_init response and reset to 0
     * when there is no agreement text, and sdkLogin uses it to decide whether login may start.
     */
    private int mTreatySwitch;
    /**
     * 配置最大的充值金额
     */
    private final int mMaxPrice = 10000;


    /**
     * The last params passed to sdkPay; it is stored before the order request and kept even if
     * that request fails.
     */
    private TWPayParams mPayParams;
    /**
     * Created on first use by getTwWorker and started the first time sdkPay runs.
     */
    private TwWorker mTwWorker;

    public TWPayParams getPayParams() {
        return mPayParams;
    }

    /**
     * Lazy creation with no synchronization; the first caller creates the shared instance.
     */
    public static TwConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new TwConnectSDK();
        }
        return mInstance;
    }

    public TwWorker getTwWorker() {
        if (mTwWorker == null) {
            mTwWorker = new TwWorker("TwWorker");
        }
        return mTwWorker;
    }

    public TwConnectSDK() {
    }

    /**
     * Returns true only in in-house mode, for pay codes 10, 11 or 33, when Constants.ISPAYCALLBACK
     * is already true. For example, a first code 10 with the flag false passes through and the
     * listener sets the flag; a later 33 then returns early, unless other code has cleared the
     * flag.
     */
    private boolean isEltatorPayCallBack(int code) {
        if (isEltator()) {
            if (code == 10 || code == 33 || code == 11) {
                if (Constants.ISPAYCALLBACK) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blocks a second order request while one is pending; sdkPay sets it before the request and
     * both order callbacks clear it.
     */
    private boolean isGetOrder = false;

    /**
     * Maps TWSDK result codes to the game callback: 1 and 2 mean init, 8 logout, 10, 11 and 33
     * payment, and 34 exit; any other code is only logged.
     */
    private TWSDKListener mSDKListener = new TWSDKListener() {
        @Override
        public void onResult(int code, String msg) {
            Log.i("eltator", "code : " + code + ",message : " + msg);
            if (isEltatorPayCallBack(code)) return;
            switch (code) {
                case 1://初始化回调
                    mSDKCallBack.onInitResult(code);
                    break;
                case 2://初始化失败
                    mSDKCallBack.onInitResult(code);
                    break;
                case 8: //退出
                    // The auto-login preference is cleared only if the global context already
                    // exists.
                    if (TwBaseInfo.gContext != null) {
                        SPUtils.put(TwBaseInfo.gContext, "isautologin", false);
                    }
                    // The float view is removed and the user cleared before the game is told, so
                    // the game sees a logged-out state when onLogoutResult runs.
                    TwFloatViewManager.getInstance().onDestroyFloatView();
                    setUserInfoNull();
                    mSDKCallBack.onLogoutResult(code);
                    LogReportUtils.getDefault().onLogoutResult();
                    break;
                case 10: //支付成功
                case 11:
                case 33: // 支付取消
                    // The flag is set before forwarding so that isEltatorPayCallBack can drop
                    // repeated pay results in in-house mode.
                    Constants.ISPAYCALLBACK = true;
                    mSDKCallBack.onPayResult(code);
                    break;
                case 34:
                    //退出回调
                    try {
                        mSDKCallBack.onExitResult(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("eltator", "退出异常");
                    }
                    break;
            }
        }

        @Override
        public void onAuthResult(TwUser mTwUser) {
            // Success needs a non-null user whose isSuc is true; the announcement request and, in
            // in-house mode only, the account upgrade query run alongside the game's login
            // callback.
            if (mTwUser != null && mTwUser.isSuc()) {
                startAnnouncementDia();
                mSDKCallBack.onLoginResult(mTwUser, true);
                //联运进入游戏成功后异步查询是否有帐号升级
                if (isEltator()) {
                    chackAccountUpgrade();
                }
            } else {
                // On failure the game receives a null user and the error is uploaded with TAG.
                mSDKCallBack.onLoginResult(null, false);
                SystemService.getInstance().upErrorToServerThread(TAG,
                        "onAuthResult(final TWUToken authResult) get Token fail !");
            }
        }


    };

    /**
     * 初始化SDK
     *
     * @param activity
     * @param mSDKCallBack
     */
    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack mSDKCallBack) {
        // App info is read before the host address is set, and the listener is registered before
        // TWSDK.init, so results reported during init reach mSDKListener.
        TWConfig.setAppInfo(activity);
        initManager(activity);
        TWConfig.setHostAddress(activity);
        this.mSDKCallBack = mSDKCallBack;
        TWSDK.getInstance().setSDKListener(mSDKListener);
        TWSDK.getInstance().init(activity);
        // The remaining startup steps run asynchronously from here, and each one starts the next
        // from its callback.
        initBackupDomain(activity, savedInstanceState);
    }

    private void initBackupDomain(Activity activity, Bundle savedInstanceState) {
        // Both the error and the success callbacks continue to initMDID, so a failed domain lookup
        // does not stop startup; the returned bean is not used here.
        BaseService.initBackupDomain(activity, new BackupDomainCallBack() {
            @Override
            public void initBackupDomainError(int code, String msg) {
                initMDID(activity, savedInstanceState);
            }

            @Override
            public void initBackupDomainSucc(BackupDomainBean domainBean) {
                initMDID(activity, savedInstanceState);
            }
        });
    }

    private void initMDID(Activity activity, Bundle savedInstanceState) {
        // On API 29 (Q) and above, initLoginData waits for MDIDHelper's callback; below that, or
        // if creating or starting the helper throws, it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MDIDHelper mMDIDHelper = new MDIDHelper(activity, new MDIDHelper.MDIDCallBack() {
                    @Override
                    public void MDIDValid(String oaid, String vaid, String aaid) {
                        // Stores the OAID globally and records the three ids joined with commas,
                        // such as "o,v,a", before login data is requested.
                        TwBaseInfo.gOAId = oaid;
                        Boom.put("mdid", "MDID", oaid + "," + vaid + "," + aaid).status(true).endEvent();
                        ZDCrash.getInstance().setOaid(oaid);
                        // initLoginData is posted to the UI thread because its success path may
                        // show a dialog fragment.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLoginData(activity, savedInstanceState);
                            }
                        });
                    }
                });
                mMDIDHelper.start();
            } catch (Exception e) {
                initLoginData(activity, savedInstanceState);
            }
        } else {
            initLoginData(activity, savedInstanceState);
        }
    }

    /**
     * Last startup stage. In in-house mode it reports code 1 itself, which reaches onInitResult(1)
     * through the listener; otherwise it starts the third-party SDK. The crash report is sent in
     * both cases.
     */
    private void initConfig(final Activity activity, Bundle savedInstanceState) {
        activityGame(activity);
        seekSimulator(activity);
        if (!isEltator()) {
            TWSDK.getInstance().thirdSDKinit();
        } else {
            TWSDK.getInstance().onResult(1, "init success");
        }
        errorReport(activity);
    }

    private void initLoginData(final Activity activity, Bundle savedInstanceState) {

        // On error the agreement step is skipped and startup goes on. On success the response is
        // cached as JSON under "INITLOGINDATA", and the agreement dialog appears only when the
        // switch is 1 and the "INSTALL" preference is empty.
        TwHttpUtils.getInstance().postBASE_URL().addDo("login_init").build()
                .execute(new Callback<InitBean>(InitBean.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        // Closes the "privacy_dialog" analytics event, with success or failure and
                        // the server's code and message.
                        Boom.endEvent("privacy_dialog", false, ret + "," + msg);
                        initConfig(activity, savedInstanceState);
                    }

                    @Override
                    protected void onNext(InitBean initBean) {
                        Boom.endEvent("privacy_dialog", true, initBean.toString());
                        SPUtils.put(activity, "INITLOGINDATA", JsonUtils.toJson(initBean));
                        mTreatySwitch = initBean.getTreatySwitch();
                        if (mTreatySwitch == 1) {
                            // 开启了协议功能
                            if (TextUtils.isEmpty((CharSequence) SPUtils.get(activity, "INSTALL", ""))) {
                                showAgreementDialog(activity, initBean, savedInstanceState);
                            } else {
                                initConfig(activity, savedInstanceState);
                            }
                        } else {
                            initConfig(activity, savedInstanceState);
                        }
                    }
                });
    }

    private void initManager(Activity activity) {
        // The environment report is RSA-encrypted and URL-encoded into TwBaseInfo.des;
        // seekSimulator returns early while des is empty, so its upload depends on this callback
        // having finished first.
        SafeManager.env(activity, new SafeManager.CallBack() {
            @Override
            public void onComplete(JSONObject report) {
                String des_report = RSAUtils.encryptWithDefault(report.toString());
                try {
                    // If UTF-8 encoding throws, TwBaseInfo.des keeps its previous value.
                    TwBaseInfo.des = URLEncoder.encode(des_report, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void activityGame(final Activity context) {

        // The key combines a prefix with the app id, e.g. app id 1001 gives "tanwanflag1001"; the
        // report is skipped when the value is "yes" or there is no network.
        String flag = "" + SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no");
        Boom.put("active_game", "flag", flag);
        if ("yes".equals(flag) || !Util.isNetworkConnected(context)) {
            Boom.endEvent("active_game", true, "activated");
            return;
        }
        String des_android_info = null;
        // The "virtual" entry is removed before encryption; if SafeLibUtil returns null, the
        // request is sent without des_data.
        JSONObject json = SafeLibUtil.env(context);
        if (json != null) {
            json.remove("virtual");
            des_android_info = RSAUtils.encryptWithDefault(json.toString());
        }
        PostFormBuilder builder = TwHttpUtils.getInstance().post().url(BaseService.ANDROID_LOG);
        builder.addDo("install").addParams("action", "install");
        if (!TextUtils.isEmpty(des_android_info)) {
            try {
                builder.addParams("des_data", URLEncoder.encode(des_android_info, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Boom.endEvent("active_game", false, e.getLocalizedMessage());
            }
        }
        // Only onNext writes "yes", so an install report that fails is sent again on the next
        // startup.
        builder.build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            public void onErrorData(int code, String msg,
                                    String activityName, String deData, String json) {
                // Failure details (code, message, raw json, url and parameters) are uploaded as
                // error type "101" and attached to the analytics event.
                super.onErrorData(code, msg, activityName, deData, json);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ret", code);
                    obj.put("msg", msg);
                    obj.put("json", json);
                    obj.put("url", activityName);
                    obj.put("parameters", deData);
                    SystemService.getInstance().asyncErrorUpInfoData(TwConnectSDK.class.getSimpleName(), obj.toString(), "101");
                    Boom.put("active_game", "boom_message", obj).status(false).endEvent();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Boom.endEvent("active_game", false, e1.getLocalizedMessage());
                }
            }

            @Override
            protected void onNext(BaseData sdkBase) {

                SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                Boom.endEvent("active_game", true);
            }

            @Override
            protected void onError(int ret, String msg) {

            }
        });
    }

    /**
     * 设备在线分析（模拟器等）
     *
     * @param activity
     */
    public void seekSimulator(final Activity activity) {
        // Runs only once des has been set and the "SIMULATOR" preference lacks its marker; after
        // one successful upload the marker stops further uploads, and failures are ignored so the
        // next startup tries again.
        if (TextUtils.isEmpty(TwBaseInfo.des)) {
            return;
        }
        if (!("" + SPUtils.get(activity, "SIMULATOR", "")).equals("SIMULATOR")) {
            if (Util.isNetworkConnected(activity)) {
                TwHttpUtils.getInstance()
                        .post()
                        .url(BaseService.SIMULATOR)
                        .addParams("des_data", TwBaseInfo.des)
                        .build()
                        .execute(new Callback<BaseData>(BaseData.class) {
                            @Override
                            protected void onNext(BaseData sdkBase) {
                                SPUtils.put(activity, "SIMULATOR", "SIMULATOR");
                            }

                            @Override
                            protected void onError(int ret, String msg) {

                            }
                        });
            }
        }
    }


    private void errorReport(final Activity activity) {
        // Runs only when the manifest has ELTATOR_CHANNELID meta-data and crash info is stored.
        Object mObj = TWHttpUtils.getObjectFromMateData(activity, "ELTATOR_CHANNELID");
        if (mObj != null) {//判断是否是sdk或多渠道
            String msg = TwCrashHandlerInfoUtils.getCrashHandlerInfo(activity);
            if (!TextUtils.isEmpty(msg)) {
                // Sends the stored crash text as type "3" with the stored error time; the local
                // copy is deleted only on success, so a failed upload is retried on a later
                // startup.
                TwHttpUtils.getInstance().post().url(BaseService.SDKERRORLOG_URL)
                        .addParams("msg", msg)
                        .addParams("type", "3")
                        .addParams("error_time", SPUtils.get(activity, "ERRORLOGTIME", "").toString())
                        .build()
                        .execute(new Callback<BaseData>(BaseData.class) {
                            @Override
                            protected void onNext(BaseData sdkBase) {
                                TwCrashHandlerInfoUtils.delCrashHandlerInfo(activity);
                            }

                            @Override
                            protected void onError(int ret, String msg) {

                            }
                        });
            }
        }
    }

    /**
     * 用户协议弹出框
     *
     * @param activity
     */
    private void showAgreementDialog(final Activity activity, InitBean initBean, Bundle savedInstanceState) {
        // Agreeing continues startup through initConfig; rejecting finishes the activity, so
        // startup does not complete.
        final TwAgreementDialog dialog = new TwAgreementDialog();
        dialog.setAgreeDialogListener(new TwAgreementDialog.IAgreeDialogListener() {
            @Override
            public void onAgree() {
                initConfig(activity, savedInstanceState);
            }

            @Override
            public void onReject() {
                activity.finish();
            }
        });
        InitBean.TreatySwitchDetail gamedetail = initBean.getTreatySwitchDetail();
        // Without agreement details the switch is treated as off, and mTreatySwitch is cleared so
        // that sdkLogin does not block.
        if (gamedetail != null) {
            dialog.setAgreement(gamedetail.getGametitle(), gamedetail.getGametext(), gamedetail.getGametextment(), gamedetail.getGameage());
            dialog.show(activity.getFragmentManager(), "TwAgreementDialog");
        } else {
            // 没有协议内容可显示, 按未开启协议处理
            mTreatySwitch = 0;
            initConfig(activity, savedInstanceState);
        }
    }


    public void startAnnouncementDia() {
        // Requests the "news" notice with the device id and the username, or an empty string when
        // there is no user; the notice dialog opens with the returned URL only when show equals 1.
        // TwBaseInfo.gContext must be an Activity for the cast to work.
        TwHttpUtils.getInstance().postBASE_URL().addDo("news")
                .addParams("device_id", Util.getDeviceParams(TWSDK.getInstance().getContext()))
                .addParams("uname", TWSDK.getInstance().getUser() == null ? "" :
                        TWSDK.getInstance().getUser().getUsername()).build().execute(new CallBackAdapter<ShowPopImgData>
                (ShowPopImgData.class) {
            @Override
            protected void onNext(ShowPopImgData data) {
                if (data.getShow() == 1) {
                    TwNoticeBeforeLoginDialog mTwNoticeBeforeLoginDialog = new TwNoticeBeforeLoginDialog();
                    mTwNoticeBeforeLoginDialog.show(((Activity) TwBaseInfo.gContext).getFragmentManager()
                            , data.getUrl());
                }
            }
        });
    }

    /**
     * 检查是否有帐号升级
     */
    protected void chackAccountUpgrade() {
        // Needs a current user and a non-null TwBaseInfo.gTwLoginReturn, since both are
        // dereferenced; the returned state is stored in TwBaseInfo.isHaveAccountUpgrade, and
        // errors are ignored.
        TwHttpUtils.getInstance().postBASE_URL().addDo("accountUp").addParams("type", "1")
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid()).build()
                .execute(new Callback<ChackAccountUpgradeBean>(ChackAccountUpgradeBean.class) {
                    @Override
                    protected void onNext(ChackAccountUpgradeBean chackAccountUpgradeBean) {
                        TwBaseInfo.isHaveAccountUpgrade = chackAccountUpgradeBean.getState();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                    }
                });
    }

    /**
     * 获取登陆平台之后再启动登陆接口
     */
    private void getLoginType(final Activity activity) {
        // One seconds value is used for both the signature and the request time, so the server can
        // rebuild the signature. For example, app id "1001", time 1234 and channel "67" give the
        // MD5 of "1001123467".
        long time = System.currentTimeMillis() / 1000L;
        TwHttpUtils.getInstance().post()
                .url(BaseService.BASE_PLATFORMSTATE)
                .isShowprogressDia(true, activity, activity.getResources().getString(R.string.eltator_getlogintype))
                .addDo("login")
                .overWriteSign(MD5.getMD5String(TwBaseInfo.gAppId + time + TwBaseInfo.gChannelId))
                .overWriteTime("" + time)
                .addParams("json", "1")
                .addParams("platform", TwBaseInfo.gChannelId)
                .build()
                .execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {

                    @Override
                    protected void onNext(WxPlatform obj) {
                        startAnnouncementDia();
                        // The flag is stored before isEltator is checked, so a reply of "1" sends
                        // this login, and later ones, down the in-house path.
                        mLoginPlatformFlag = obj.getPlatform();
                        Log.i("eltator", "getLoginType success , mLoginPlatformFlag is " + mLoginPlatformFlag);
                        Boom.put("login", "login_type", obj.getPlatform());
                        if (TwConnectSDK.isEltator()) {
                            eltatorLogin(activity);
                        } else {
                            EltatorUser.getInstance().login();
                        }
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        Log.i("eltator", "getLoginType onerror");
                        Boom.put("login", "boom_message", ret + "," + msg);
                        ToastUtils.toastShow(activity, msg);
                        SystemService.getInstance().upInfoToServerThread(TAG, "getlogin type fail");
                        // On error only in-house mode falls back to its own login; in plugin mode
                        // the user sees a toast and login does not start.
                        if (TwConnectSDK.isEltator()) {
                            eltatorLogin(activity);
                        }
                    }
                });
    }

    /**
     * 登录
     *
     * @param activity
     */
    public void sdkLogin(final Activity activity) {
        // Taps within 300 ms of the previous one are ignored.
        if (IsFastClickUtils.isFastClick(300L)) {
            Log.e("eltator", "多次点击，返回...................");
            return;
        }
        // While the agreement feature is on and the "INSTALL" preference is empty, login returns
        // without any message.
        if (mTreatySwitch == 1) { // 开启了协议功能
            if (TextUtils.isEmpty((CharSequence) SPUtils.get(activity, "INSTALL", ""))) {
                return;
            }
        }

        getLoginType(activity);
    }

    /**
     * 探玩登录
     *
     * @param activity
     */
    private void eltatorLogin(Activity activity) {
        TwLoginControl.getInstance().login(activity, false, "");
    }


    /**
     * 支付
     *
     * @param activity
     * @param params
     */
    public void sdkPay(final Activity activity, final TWPayParams params) {
        // A null params is ignored. The order ID and extension from a successful order are written
        // into the same params object before doPay, and a call made while an order is pending only
        // shows a toast.
        if (params == null) {
            return;
        }
        if (IsFastClickUtils.isFastClick(300L)) {
            Log.e("eltator", "多次点击，返回...................");
            return;
        }
        if (!getTwWorker().isStarted()) {
            getTwWorker().start();
        }
        if (!isGetOrder) {
            isGetOrder = true;
            mPayParams = params;
            TWOrderUtils.getdefault().getOrder(activity, params, new TWOrderUtils.OrderCallback() {
                @Override
                public void getOrderSuccess(TWOrder order, String extension) {
                    isGetOrder = false;
                    String orderId = order.getData().getOrderID();
                    params.setOrderID(orderId);
                    params.setExtension(extension);
                    doPay(activity, params);
                }

                @Override
                public void getOrderFail(int code, String msg) {
                    isGetOrder = false;
                    Toast.makeText(activity, "下单失败，请重试", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
        }
    }

    private void doPay(final Activity activity, final TWPayParams params) {
        // Asks the platform endpoint which payment route to use; TWSDK must hold a current user,
        // because its username is read without a null check.
        TwHttpUtils.getInstance().post()
                .url(BaseService.BASE_PLATFORMSTATE)
                .isShowprogressDia(true, activity)
                .addDo("pay")
                .overWriteSign(MD5.getMD5String(TwBaseInfo.gAppId + System.currentTimeMillis() / 1000L + TwBaseInfo.gChannelId))
                .addParams("json", "1")
                .overWriteTime("" + System.currentTimeMillis() / 1000L)
                .addParams("uname", TWSDK.getInstance().getUser().getUsername())
                .addParams("platform", TwBaseInfo.gChannelId)
                .build()
                .execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {
                    @Override
                    protected void onNext(WxPlatform obj) {
                        Log.i("eltator", "result: " + obj.getPlatform());
                        // The price limit is checked only after the server replies, so an
                        // oversized price still costs one request.
                        if (params.getPrice() > mMaxPrice) {
                            ToastUtils.toastShow(activity, "充值金额过大，请重新选择");
                            return;
                        }
                        // Uses the in-house payment when isEltator is true or the server returns
                        // platform "1"; the bind-phone dialog of type 2 is requested after payment
                        // starts.
                        if (isEltator() || obj.getPlatform().equals(TWPLATFORM)) {
                            eltatorPay(activity, params);
                            BindPhoneSwitchManager.getDefault().showdialog(activity, 2);
                        } else {
                            EltatorPay.getInstance().pay(params);
                        }
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(activity, msg);
                    }
                });
    }

    /**
     * 探玩支付
     *
     * @param activity
     * @param params
     */
    private void eltatorPay(Activity activity, TWPayParams params) {
        TwAuthenticationNoticeDialog mTwAuthenticationNoticeDialog = new TwAuthenticationNoticeDialog();
        // Payment starts only when checkAuthenticationBeforePay returns false; when it returns
        // true, nothing is paid here.
        if (!mTwAuthenticationNoticeDialog.checkAuthenticationBeforePay(activity)) {
            TwControlCenter.getInstance().pay(activity, params);
        }
    }


    /**
     * 退出
     *
     * @param activity
     */
    public void sdkExit(Activity activity) {
        // isSupportExit is false in in-house mode, so the condition reduces to isEltator():
        // in-house mode reports code 34, which becomes onExitResult(true), and otherwise the
        // plugin handles exit.
        if (isEltator() && !isSupportExit()) {
            TWSDK.getInstance().onResult(34, "exit success");
        } else {
            EltatorUser.getInstance().exit();
        }
    }


    /**
     * 注销
     *
     * @param activity
     */
    public void sdkLogout(final Activity activity) {
        Log.i("eltator", "logout");
        if (!isEltator()) {
            EltatorUser.getInstance().logout();
        } else {
            Log.i("eltator", "logout game inner");
            //游戏内注销
            TwLoadingDialog.showDialogForLoading(activity, "正在注销", true);
            // On success, code 8 goes through the listener, which clears the user and notifies the
            // game; then the user is cleared once more and LogoutEvent is posted. Errors have no
            // handler here.
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn loginInfo) {
                            TWSDK.getInstance().onResult(8, "logout success");
                            setUserInfoNull();
                            EventBus.getDefault().post(new LogoutEvent());
                        }
                    });
        }
    }


    private boolean isSupportExit() {
        if (!isEltator()) {
            return EltatorUser.getInstance().isSupport("exit");
        } else {
            return false;
        }
    }


    /**
     * Clears each user field, sets the user id to "0" rather than null, then asks TWSDK to drop
     * the user; it does nothing when there is no user.
     */
    private void setUserInfoNull() {
        if (TWSDK.getInstance().getUser() != null) {
            TWSDK.getInstance().getUser().setExtension(null);
            TWSDK.getInstance().getUser().setSdkUserID(null);
            TWSDK.getInstance().getUser().setSdkUsername(null);
            TWSDK.getInstance().getUser().setSuc(false);
            TWSDK.getInstance().getUser().setSessionid(null);
            TWSDK.getInstance().getUser().setToken(null);
            TWSDK.getInstance().getUser().setUserID("0");
            TWSDK.getInstance().getUser().setUsername(null);
            TWSDK.getInstance().setUserNull();
        }
    }

    private void payActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("eltator", "requestCode : " + requestCode + " resultCode = " + resultCode);
        // Handles a result only while the SDK pay dialog is showing and the channel id is "1"; the
        // "resultCode" extra is read first, with "pay_result" as the fallback.
        if (!Constants.TWPAYDIALOGSHOWING) {
            return;
        }
        if (!TwBaseInfo.gChannelId.equals(TWPLATFORM)) {
            return;
        }
        if (data == null) {
            Log.i("eltator", "data == null");
            return;
        }
        String str = "";
        String msg = data.getStringExtra("resultCode");
        if (TextUtils.isEmpty(msg)) {
            msg = data.getStringExtra("pay_result");
        }
        /**
         * success：支付成功
         * fail：支付失败
         * cancel：取消支付
         * NOTPAY：未支付成功
         */
        if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("success")) {
            str = "支付成功";
            TWSDK.getInstance().onResult(10, "pay success");
        } else if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("cancel") || TextUtils.isEmpty(msg)
                || msg.equals("NOTPAY")) {
            TWSDK.getInstance().onResult(33, "pay cancel");
            str = "支付取消";
        } else {
            // "fail" reports no TWSDK code and only sets the message. Any other value, such as
            // lowercase "notpay", leaves the message empty, and the event below is still posted.
            if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("fail")) {
                str = "支付失败";
            }
        }
        EventBus.getDefault().post(new PayResultEvent(10032, str));
    }

    /**
     * 是否是联运
     */
    public static boolean isEltator() {
        // Fills the channel id once from manifest meta-data, with 0 (missing) replaced by 67. The
        // result is true for channel "1" or "67", or when the login platform flag is "1"; for
        // example, meta-data 5 gives "5", and the answer then depends on the flag.
        if (TextUtils.isEmpty(TwBaseInfo.gChannelId)) {
            int channelId = TWHttpUtils.getIntFromMateData(TWSDK.getInstance().getApplication(), "ELTATOR_CHANNELID");
            channelId = channelId == 0 ? 67 : channelId;
            TwBaseInfo.gChannelId = Integer.toString(channelId);
        }
        return TwBaseInfo.gChannelId.equals(TWPLATFORM) || TwBaseInfo.gChannelId.equals("67")
                || mLoginPlatformFlag.equals(TWPLATFORM);
    }


    /**
     * Each lifecycle method is meant to be called from the host activity's matching callback and
     * forwards to TWSDK, and most also forward to the log reporter.
     */
    public void onCreate(Bundle savedInstanceState) {
        TWSDK.getInstance().onCreate(savedInstanceState);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay result is turned into a TWSDK code before TWSDK itself sees the activity result.
        payActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void onStart() {
        TWSDK.getInstance().onStart();
    }

    public void onPause() {
        TWSDK.getInstance().onPause();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onResume() {
        TWSDK.getInstance().onResume();
        LogReportUtils.getDefault().onResumeReport();
    }

    public void onNewIntent(Intent intent) {
        TWSDK.getInstance().onNewIntent(intent);
        LogReportUtils.getDefault().onNewIntentReport(intent);
    }


    public void onStop() {
        TWSDK.getInstance().onStop();
        LogReportUtils.getDefault().onStopReport();
    }

    public void onDestroy() {
        TWSDK.getInstance().onDestroy();
        LogReportUtils.getDefault().onDestroyReport();
        // Boom is released after the destroy report, so no Boom events should be recorded after
        // onDestroy.
        Boom.release();
    }

    public void onRestart() {
        TWSDK.getInstance().onRestart();
        LogReportUtils.getDefault().onRestartReport();
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TWSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void onConfigurationChanged(Configuration newConfig) {
        TWSDK.getInstance().onConfigurationChanged(newConfig);
        LogReportUtils.getDefault().onConfigurationChangedReport(newConfig);
    }


    public void onSaveInstanceState(Bundle outState) {
        TWSDK.getInstance().onSaveInstanceState(outState);
        LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        TWSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
