/*
 * Account-and-password login view. The constructor adds one tappable row per account saved on the
 * device and pre-fills the fields with the first one; tapping a row fills the fields with that
 * account. The login button checks the fields, records the attempt with Boom and posts the login
 * request. On success it stores the result in TwBaseInfo.gTwLoginReturn, starts the float view
 * service and then checks real-name verification, which reads that stored result.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landebex.boom.Boom;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/**
 * 账号密码登录, 列出本机登录过的账号
 */
public class TwLoginByAccountView extends FrameLayout {
    private Activity mActivity;
    private EditText mEtAccount;
    private EditText mEtPassword;

    public TwLoginByAccountView(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // needed for toasts, the progress dialog and the follow-up service and dialog.
        mActivity = (Activity) context;
        View view = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account"), this);
        mEtAccount = view.findViewById(TwUtils.addRInfo("id", "eltator_et_account"));
        mEtPassword = view.findViewById(TwUtils.addRInfo("id", "eltator_et_password"));
        LinearLayout savedAccounts = view.findViewById(TwUtils.addRInfo("id", "eltator_ll_saved_accounts"));
        List<LoginInfo> loginInfos = LoginInfoUtils.getLoginInfoFormSDCard(mActivity);
        for (final LoginInfo info : loginInfos) {
            TextView item = new TextView(context);
            item.setText(info.getUname());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(info);
                }
            });
            savedAccounts.addView(item);
        }
        // Fills the fields only when a saved account exists; with none, the fields are left as
        // inflated.
        if (!loginInfos.isEmpty()) {
            select(loginInfos.get(0));
        }
        view.findViewById(TwUtils.addRInfo("id", "eltator_btn_account_login")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void select(LoginInfo info) {
        mEtAccount.setText(info.getUname());
        mEtPassword.setText(info.getPwd());
    }

    private void login() {
        final String uname = mEtAccount.getText().toString().trim();
        final String pwd = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
            ToastUtils.toastShow(mActivity, "请输入账号和密码");
            return;
        }
        // Records the user name under the login key first; the callbacks below add the result and
        // call status and endEvent on the same key.
        Boom.put("login", "user", uname);
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("login")
                .addParams("uname", uname)
                .addParams("pwd", pwd)
                .addParams("type", pwd.length() == 32 ? "2" : "1")
                .isShowprogressDia(true, mActivity, "登陆中...")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn loginReturn) {
                        // This must be set before the verification check below.
                        // checkAuthenticationAfterLogin reads gTwLoginReturn and would skip the
                        // notice if it were still null.
                        TwBaseInfo.gTwLoginReturn = loginReturn;
                        Boom.put("login", "login_result", loginReturn.toString()).status(true).endEvent();
                        TwLoginControl.getInstance().startFloatViewService(mActivity, uname, pwd, true);
                        TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(mActivity);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtils.toastShow(mActivity, msg);
                        Boom.put("login", "boom_message", code + "," + msg).status(false).endEvent();
                    }
                });
    }
}
