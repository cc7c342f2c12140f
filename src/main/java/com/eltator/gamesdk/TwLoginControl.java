/*
 * Runs the SDK's login flow and hands the signed-in account to the game. login() first clears the
 * floating views, then either shows a loading popup whose timeout callback posts the saved
 * credentials, or starts one-tap login, which falls back to the tagged login dialog fragment when
 * it fails or the user picks another page. Each successful request stores its LoginReturn in the
 * shared TwBaseInfo.gTwLoginReturn before calling startFloatViewService, which reads that static
 * to build the JSON passed to TWSDK and the log reports. The dialog is tracked both by the
 * loginDialog field and by the fragment tag, and showLoginDialog removes any tagged fragment
 * before adding a new one.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.deeplink.floatlink.TwDeeplinkFloat;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog;
import com.eltator.gamesdk.dialog.TwRegisterQuickDialog;
import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.context.TwApplicationContext;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.LoginService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;
import com.eltator.onelogin.AbstractTwOneLoginListener;
import com.eltator.onelogin.TwOneLoginHelper;

import org.json.JSONObject;

/**
 * Lazily created singleton, so the dialog field and channel IDs are shared by every caller that
 * goes through getInstance.
 */
public class TwLoginControl {
    private static final String TAG = TwLoginControl.class.getName();
    private static TwLoginControl mLoginControl;
    /**
     * Shared service used only by startUploadInfo.
     */
    private static LoginService mLoginService = new LoginService();
    private static final String DIALOG_TAG = "logindialog";
    /**
     * Last dialog created by showLoginDialog; removeLoginDialog removes the fragment but leaves
     * this reference set.
     */
    private volatile TwLoginDialog loginDialog;
    /**
     * The three IDs below are filled on each startFloatViewService call and read only there, into
     * the login JSON.
     */
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static TwLoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new TwLoginControl();
        }
        return mLoginControl;
    }

    /**
     * 启动悬浮球服务
     *
     * @param activity
     * @param uname_phone
     * @param psd
     * @param isSavepsd
     */
    public void startFloatViewService(final Activity activity, final String uname_phone, final String psd, final boolean isSavepsd) {
        //获取渠道平台ID
        mAgentId = CommonFunctionUtils.getAgentId(activity);
        //获取渠道子平台ID
        mSiteId= CommonFunctionUtils.getSiteId(activity);
        // Device identifier sent as "uuid" in the login JSON.
        mDeviceId= Util.getDeviceParams(activity);
        // Closes any loading dialog and the login dialog before the floating ball appears, since
        // login has succeeded by this point.
        TwLoadingDialog.cancelDialogForLoading();
        dismissLoginDialog(activity);
        // Credentials are saved only when both are non-empty, so a one-tap result without a
        // password leaves the stored login untouched.
        if (!TextUtils.isEmpty(uname_phone) && !TextUtils.isEmpty(psd)) {
            LoginInfoUtils.addLoginInfoToSDCard(activity, uname_phone, psd, isSavepsd);
        }
        TwFloatViewManager.getInstance().startFloatView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(TwUtils.addRInfo("layout", "eltator_dialog_swiaccountloading"), null);
        TextView loadingtext = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        // Relies on the caller having assigned gTwLoginReturn just before; every caller in this
        // class does so in its success callback. platflag is fixed to "1".
        String  result =getEltatorLoginParam(TwBaseInfo.gTwLoginReturn.getUname(),
                TwBaseInfo.gTwLoginReturn.getSessionid(), TwBaseInfo.gTwLoginReturn.getUid(), mDeviceId, mAgentId,mSiteId,"1");
        // The game receives the result as one JSON string.
        TWSDK.getInstance().onEltatorLoginResult(result);
        LogReportUtils.getDefault().onLoginReport(TwBaseInfo.gTwLoginReturn.getUname(),TwBaseInfo.gTwLoginReturn.getUid());
        // A failure while building or sending the extension record is shown to the user as a toast
        // with the exception message.
        try{
            JSONObject extension = new JSONObject();
            extension.put("ext_type","retained_ext");
            extension.put("uname",TwBaseInfo.gTwLoginReturn.getUname());
            LogReportUtils.getDefault().onExtension(extension);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.toastShow(TWSDK.getInstance().getContext(),e.getMessage());

        }

    }

    /**
     * 创建sdk内部登录参数
     *
     * @param username  用户名
     * @param sessionid 会话id
     * @param userID    用户id
     * @param uuid      设备标识
     * @param agent_id  渠道平台ID
     * @param site_id   渠道子平台ID
     * @param platflag  平台
     * @return
     */
    private String getEltatorLoginParam(String username, String sessionid, String userID, String uuid,
                                       String agent_id,String site_id, String platflag) {
        // The same session id is written under both "sessionid" and "token". With org.json a null
        // value removes its key, so a null argument leaves that key out of the string.
        JSONObject loginresult = new JSONObject();
        try {
            loginresult.put("username", username);
            loginresult.put("sessionid", sessionid);
            loginresult.put("token", sessionid);
            loginresult.put("userID", userID);
            loginresult.put("uuid", uuid);
            loginresult.put("agent_id", agent_id);
            loginresult.put("site_id", site_id);
            loginresult.put("platflag", platflag);
            Log.i("eltator", "loginresult is " + loginresult.toString());
        } catch (Exception e) {
            // On an exception the keys already added are still returned.
            e.printStackTrace();
        }
        return loginresult.toString();
    }

    /**
     * 启动自动登录
     *
     * @param activity
     * @param uname_phone
     * @param md5_psd
     * @param phpsessid
     * @param isInput
     */
    public void startAutoLogin(final Context activity, final String uname_phone, final String md5_psd, final String phpsessid, final boolean isInput) {
        // Records the account before the request so a failed login event also carries it.
        Boom.put("login", "user", uname_phone);
        try {
            // Sets the shared UDID before the request is sent.
            init(activity);
            // The length decides the password kind: a 32-character value such as a hex MD5 digest
            // sends type 2, and a 6-character typed password sends type 1. A null password throws
            // here, and the outer catch swallows it, so no request or callback happens.
            int type = md5_psd.length() == 32 ? 2 : 1;
            TwHttpUtils.getInstance().postBASE_URL().addDo("login")
                    .addParams("uname", uname_phone)
                    .addParams("pwd", md5_psd)
                    .addParams("phpsessid", phpsessid)
                    .addParams("type", "" + type)
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn twLoginReturn) {
                            // Stored whatever isInput is, but the floating view and callbacks
                            // start only on the isInput branch below.
                            TwBaseInfo.gTwLoginReturn = twLoginReturn;
                            Boom.put("login", "login_result", twLoginReturn.toString());
                            if (isInput) {
                                TwRegisterQuickDialog dialog = new TwRegisterQuickDialog();
                                // Casts the global context, so it must be an Activity when this
                                // callback runs.
                                dialog.setActivity((Activity) TwBaseInfo.gContext);
                                Bundle bundle = new Bundle();
                                bundle.putString(TwRegisterQuickDialog.ACCOUNTTAG, uname_phone);
                                bundle.putString(TwRegisterQuickDialog.PSDTAG, md5_psd);
                                dialog.setArguments(bundle);
                                dialog.show(((Activity) TwBaseInfo.gContext).getFragmentManager(), "SignDialog");
                                // Missing setting counts as true, so the password is saved by
                                // default.
                                boolean savepsd = (boolean) SPUtils.get(TwBaseInfo.gContext, "savepsd", true);
                                startFloatViewService((Activity) TwBaseInfo.gContext, uname_phone, md5_psd, savepsd);
                            }
                        }

                        @Override
                        protected void onError(int code, String message) {
                            // The loading dialog is cancelled here because the success path closes
                            // it only through startFloatViewService.
                            TwLoadingDialog.cancelDialogForLoading();
                            ToastUtils.toastShow(TwBaseInfo.gContext, message);
                            Boom.put("login", "boom_message", code + "," + message).status(false).endEvent();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 登录:有已保存的账号密码且开启自动登录时自动登录,否则走一键登录
     *
     * @param activity
     * @param isConnected
     * @param msg
     */
    public void login(final Activity activity, boolean isConnected, String msg) {
        //关闭之前悬浮窗口,重新登录
        TwFloatViewManager.getInstance().onDestroyFloatView();
        TwDeeplinkFloat.getInstance().hideLinkFloat();

        // Auto-login is on unless explicitly turned off, and it also needs both a stored account
        // and a stored password. Otherwise the one-tap path is taken.
        boolean isAutoLogin = (boolean) SPUtils.get(activity, "isautologin", true);
        if (isAutoLogin && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account")) && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))) {
            initAutoLogin(activity);
        } else {
            oneLogin(activity);
        }

    }

    /**
     * One-tap login is used only when init data exists and its once-login status is 1. Any other
     * case opens the account page of the login dialog directly.
     */
    private void oneLogin(final Activity activity) {
        final InitBean initBean = InitBean.obj(activity);
        if (initBean != null && initBean.getOnceLoginStatus() == 1) {
            TwOneLoginHelper.getInstance().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {
                @Override
                public void onAuthActivityCreate() {
                    // Removes the SDK dialog when the one-tap auth screen opens, so the two are
                    // not stacked.
                    removeLoginDialog(activity);
                }

                @Override
                public void onPreGetTokenSuccess(String accessCode, boolean needRequestToken) {
                    Log.e("eltator", "预取号成功 = " + accessCode +
                            " 是否需要拉起授权 = " + needRequestToken);
                    // A successful pre-fetch requests the token again. A reg-hidden flag of 1
                    // becomes true.
                    TwOneLoginHelper.getInstance().requestToken(activity, TwUtils.getUserAgreement(activity),
                            initBean.getRegHidden() == 1);
                }

                @Override
                public void onPreGetTokenFail(int code, String msg) {
                    Log.e("eltator", "预取号失败");
                    // Pre-fetch failure falls back to the account login page.
                    showLoginDialog(activity);
                }

                @Override
                public void onRequestTokenSuccess(String processId, String token, String authCode) {
                    Log.e("oneLogin", "processId," + token + "," + authCode);
                    // The three values from the one-tap provider are exchanged for an SDK session.
                    postLogin(processId, token, authCode);
                }

                @Override
                public void onRequestTokenFail(int code, String msg) {
                    // Only the base listener handles this failure; no login dialog is opened from
                    // here.
                    super.onRequestTokenFail(code, msg);

                }

                @Override
                public void gotoAccountLogin() {
                    // Each goto callback opens the login dialog on the page that matches the
                    // user's choice.
                    showLoginDialog(activity, TwLoginDialog.TYPE_ACCOUNT);
                }

                @Override
                public void gotoRegister() {
                    showLoginDialog(activity, TwLoginDialog.TYPE_REGISTER);
                }

                @Override
                public void gotoOrderPhoneLogin() {
                    showLoginDialog(activity, TwLoginDialog.TYPE_PHONE);
                }
            });
            // Starts the flow. The listener must be set first so every callback above is in place.
            TwOneLoginHelper.getInstance().requestToken(activity, TwUtils.getUserAgreement(activity),
                    initBean.getRegHidden() == 1);
        } else {
            showLoginDialog(activity);
        }
    }


    /**
     * Shows a popup that either finishes the stored-account login on timeout or switches to
     * one-tap login when the user asks.
     */
    private void initAutoLogin(final Activity activity) {
        TwSwiAccountLoadingPop twSwiAccountLoadingPop = new TwSwiAccountLoadingPop(activity);
        Boom.put("login", "type", "auto");
        twSwiAccountLoadingPop.setTwSwiAccountCallBack(new TwSwiAccountCallBack() {

            @Override
            public void timeOutLogin() {
                final String uname = TwUtils.getStringKeyForValue(activity, "eltator_account");
                final String pwd = TwUtils.getStringKeyForValue(activity, "eltator_password");
                // Same password-kind rule as startAutoLogin: 32 characters sends type 2, otherwise
                // type 1.
                int type = pwd.length() == 32 ? 2 : 1;
                Boom.put("login", "user", uname);
                TwHttpUtils.getInstance()
                        .postBASE_URL()
                        .addDo("login")
                        .addParams("uname", uname)
                        .addParams("pwd", pwd)
                        .addParams("type", "" + type)
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                            @Override
                            protected void onNext(LoginReturn loginReturn) {
                                TwBaseInfo.gTwLoginReturn = loginReturn;
                                // Closes the login event as successful before the UI steps run.
                                Boom.put("login", "login_result", loginReturn.toString()).status(true).endEvent();
                                // Passes true for saving, so the stored password is kept after an
                                // auto-login.
                                TwLoginControl.getInstance().startFloatViewService(activity, uname, pwd, true);
                                TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(activity);
                                // Clears the logged-out flag for later launches.
                                SPUtils.put(activity, "islogout", false);
                                dismissLoginDialog(activity);
                            }

                            @Override
                            protected void onError(int code, String message) {
                                TwLoadingDialog.cancelDialogForLoading();
                                ToastUtils.toastShow(activity, message);
                                Boom.put("login", "boom_message", code + "," + message).status(false).endEvent();
                            }
                        });


            }

            @Override
            public void swiAccount() {
                // Switching accounts removes the floating ball before the one-tap flow restarts.
                TwFloatViewManager.getInstance().onDestroyFloatView();
                oneLogin(activity);
            }
        });
        twSwiAccountLoadingPop.showPop();
    }


    /**
     * Exchanges the one-tap process id, token and auth code for a LoginReturn through the
     * "once_login" action.
     */
    private void postLogin(String processId, String token, String authCode) {
        // The loading dialog is closed on success by startFloatViewService.
        TwLoadingDialog.showDialogForLoading(TWSDK.getInstance().getContext(), "登陆中...", true);
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("once_login")
                .addParams("process_id", processId)
                .addParams("token", token)
                .addParams("authcode", authCode)
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn twLoginReturn) {
                        Log.e("eltator", "uid = " + twLoginReturn.getUid());
                        Log.e("eltator", "uname = " + twLoginReturn.getUname());
                        Log.e("eltator", "bindPhone = " + twLoginReturn.getBindPhone());
                        Log.e("eltator", "is_verify = " + twLoginReturn.getIs_verify());


                        // Must be set before startFloatViewService, which reads it.
                        TwBaseInfo.gTwLoginReturn = twLoginReturn;
                        // The password comes from the response, so it is saved only when the
                        // server returns a non-empty one.
                        TwLoginControl.getInstance()
                                .startFloatViewService((Activity) TwBaseInfo.gContext,
                                twLoginReturn.getUname(),
                                twLoginReturn.getPwd(),
                                true);
                    }

                    @Override
                    protected void onError(int code, String message) {
                        // Failure only shows the server message.
                        ToastUtils.toastShow(TWSDK.getInstance().getContext(), message);
                    }
                });
    }


    /**
     * Dismisses only when the tagged fragment exists and the tracked dialog is visible. A hidden
     * or already removed dialog is left alone.
     */
    private void dismissLoginDialog(Activity activity) {
        FragmentManager fmanager = activity.getFragmentManager();
        if (fmanager.findFragmentByTag(DIALOG_TAG) != null && loginDialog != null && loginDialog.isVisible()) {
            loginDialog.dismiss();
        }
    }

    /**
     * Each call builds a new dialog, so the page argument is never shared with an older instance.
     */
    private TwLoginDialog getLoginDialog() {
        return TwLoginDialog.newInstance();
    }

    /**
     * Defaults to the account login page.
     */
    private synchronized void showLoginDialog(Activity activity) {
        showLoginDialog(activity, TwLoginDialog.TYPE_ACCOUNT);
    }

    private synchronized void showLoginDialog(Activity activity, int initPage) {
        // Removing any tagged fragment first lets the tag check below pass for the new dialog.
        removeLoginDialog(activity);
        FragmentManager fmanager = activity.getFragmentManager();
        loginDialog = getLoginDialog();
        Bundle bundle = new Bundle();
        // The starting page is passed to the dialog under the key "page".
        bundle.putInt("page", initPage);
        loginDialog.setArguments(bundle);
        // The new dialog is normally neither added nor visible, so the deciding check is whether a
        // fragment with the tag is still registered.
        if (fmanager != null && fmanager.findFragmentByTag(DIALOG_TAG) == null && loginDialog != null && !loginDialog.isAdded() && !loginDialog.isVisible()) {
            // On API 24 and up the add is committed at once. Older versions commit and then run
            // pending transactions, so in both cases the tag is registered before this method
            // returns. The state-loss variants allow committing after the activity has saved its
            // state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fmanager.beginTransaction().add(loginDialog, DIALOG_TAG).commitNowAllowingStateLoss();
            } else {
                fmanager.beginTransaction().add(loginDialog, DIALOG_TAG).commitAllowingStateLoss();
                fmanager.executePendingTransactions();
            }
        } else {
            // Logs the three checks as a comma-joined string; for example "false,true,true" means
            // a tagged fragment was still present.
            Boom.put("login", "boom_message", (fmanager != null && fmanager.findFragmentByTag(DIALOG_TAG) == null) + "," + (loginDialog != null && !loginDialog.isAdded()) + "," + (loginDialog != null && !loginDialog.isVisible())).status(false).endEvent();
            Toast.makeText(activity, "登录操作异常，请完全关闭程序后重启或联系客服", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Removes the tagged fragment synchronously, so a following findFragmentByTag returns null.
     */
    public void removeLoginDialog(Activity activity) {
        FragmentManager fmanager = activity.getFragmentManager();
        if (fmanager != null) {
            DialogFragment dialogFragment = (DialogFragment) fmanager.findFragmentByTag(DIALOG_TAG);
            if (dialogFragment != null) {
                fmanager.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                fmanager.executePendingTransactions();
            }
        }
    }

    /**
     * Returns the service's result, or -1 when the call throws.
     */
    public int startUploadInfo(String serverId, String userId) {
        int ret;
        try {
            ret = mLoginService.uploadGameInfo(serverId, TwBaseInfo.gAppId, userId);
        } catch (final Exception e) {
            Log.i(TAG, "bindPhoneCode exception:" + e.toString());
            ret = -1;
            e.printStackTrace();
        }
        Log.i("activity", "UploadInfo:" + ret);
        return ret;
    }

    /*
     * 获取手机唯一标识码
     */
    public void init(Context context) {
        // Stores the device identifier in the shared application context, where later requests can
        // read it.
        TwApplicationContext.shareContext().UDID = Util.getDeviceParams(context);
    }

    /**
     * Dismisses the last created dialog whatever its visibility, and leaves the reference set.
     */
    public void cancelLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }
}
