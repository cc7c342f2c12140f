/*
 * Offers quick registration. A server-generated account and password are fetched with fastreg and
 * shown in the form, and the user then submits them with reg after accepting the agreement. A
 * fetch happens only through getAccountFromNet, the refresh icon or the quick-register text, and
 * it is skipped when saved login records exist on the device. On a successful registration the
 * checkbox choices are saved with SPUtils, the credentials are copied to the static account and
 * password fields, and TwControlCenter receives them with the new session id. Both outcomes are
 * reported to LogReportUtils and closed as a Boom event.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.landebex.boom.Boom;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

import java.util.List;

public class TwRegisterQuickView extends FrameLayout {
    /**
     * Static, so the last registered credentials stay readable after this view is gone. They are
     * set only in the success callback of the reg request.
     */
    public static String account;
    public static String password;
    private Activity mActivity;
    private View mView;
    private ImageView iv_login_refurbish;
    private Button mBtnAccountLoginRe;
    private EditText mEtAccountLoginAccount;
    private EditText mEtAccountLoginPassword;
    private TextView eltator_tv_quick_register;
    private CheckBox eltator_cb_register_remember_psd;
    private CheckBox eltator_cb_register_auto_login;
    private CheckBox eltator_cb_accept_agreement;
    private TextView eltator_tv_accept_agreement;
    private CheckBox eltator_cb_account_login_hide_show;

    public TwRegisterQuickView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_register_quick"), null);
        mActivity = context;
        initView();
    }

    /**
     * Inflates the layout into this view and wires the controls. No account is fetched until
     * getAccountFromNet is called.
     */
    public TwRegisterQuickView(Activity context) {
        super(context);
        mActivity = context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_register_quick"), this);
        initView();
    }

    /**
     * Public entry for fetching a generated account. It runs the same path as the refresh icon and
     * the quick-register text.
     */
    public void getAccountFromNet() {
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns without any request when the stored login list has at least one entry. A null or
     * empty list lets the fetch go ahead.
     */
    private void initData() {
        //判断是否已经登录过

        LogReportUtils.getDefault().onReport("50");

        // Reads the saved login records from device storage.
        List<LoginInfo> loginList = LoginInfoUtils.getLoginInfoFormSDCard(mActivity);
        if (loginList != null && loginList.size() > 0) {
            return;
        }

        // Makes the refresh icon visible so the user can request another account.
        if (iv_login_refurbish.getVisibility() == GONE) {
            iv_login_refurbish.setVisibility(VISIBLE);
        }

        //刷新获取新的账号密码

        TwLoadingDialog.showDialogForLoading(mActivity, "账号获取中", true);
        // The request sends fixed values for placement, server and reg type; only appid is taken
        // from TwBaseInfo.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("fastreg")
                .addParams("cplaceid", "cplaceid")
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("adid", "")
                .addParams("server_id", "1")
                .addParams("reg_type", "1")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    protected void onNext(FastRegResult fastRegResult) {
                        // The loading dialog is closed first, on both the success and the error
                        // path.
                        TwLoadingDialog.cancelDialogForLoading();
                        Log.i("eltator", "fastreg uname: " + fastRegResult.getUname());
                        // Fills both fields with the server's account and password and switches
                        // the password to masked display.
                        mEtAccountLoginAccount.setText(fastRegResult.getUname());
                        mEtAccountLoginPassword.setText(fastRegResult.getPwd());
                        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    // The error path closes the loading dialog and shows the server message.
                    protected void onError(int ret, String msg) {
                        TwLoadingDialog.cancelDialogForLoading();

                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    /**
     * Looks up the widgets by runtime resource id. The refresh icon must be found here because
     * initData reads its visibility.
     */
    private void initView() {

        mEtAccountLoginAccount = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        mEtAccountLoginPassword = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));

        mBtnAccountLoginRe = mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initRegister();
            }
        });

        eltator_tv_quick_register = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_quick_register"));

        eltator_tv_quick_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        eltator_cb_register_remember_psd = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_remember_psd"));
        eltator_cb_register_auto_login = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_auto_login"));

        eltator_cb_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_accept_agreement"));
        eltator_tv_accept_agreement = mView.findViewById(TwUtils.addRInfo("id", "eltator_tv_accept_agreement"));
        // Opens the user agreement page in the SDK web activity, passing the URL from TwUtils and
        // is_join_head set to false.
        eltator_tv_accept_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TwCommonWebActivity.class).
                        putExtra("url", TwUtils.getUserAgreement(getContext())).
                        putExtra("is_join_head",false));
            }
        });

        iv_login_refurbish = mView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        iv_login_refurbish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        eltator_cb_account_login_hide_show = mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        // Switches the password field between visible and masked text as the box is checked or
        // unchecked.
        eltator_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //密码隐藏
                    mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
                // Places the cursor at the end of the password after the display change.
                mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
            }
        });
    }

    /**
     * Runs three checks in order: account, password, then agreement. The first check that fails
     * shows a toast and returns, so no request is sent.
     */
    protected void initRegister() {

        if (TextUtils.isEmpty(mEtAccountLoginAccount.getText())) {
            ToastUtils.toastShow(mActivity, "未获取账号");
            return;
        }
        if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mActivity, "未获取密码");
            return;
        }

        if (!eltator_cb_accept_agreement.isChecked()) {
            ToastUtils.toastShow(mActivity, "请先阅读并同意用户及隐私协议");
            return;
        }

        //请求
        LogReportUtils.getDefault().onReport("60");

        // The request sends trimmed values, and the success callback reads the field text as it
        // is.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("reg").addParams("uname", mEtAccountLoginAccount.getText().toString().trim()).addParams("pwd", mEtAccountLoginPassword.getText().toString().trim()).addParams("cplaceid", "").addParams("adid", "").addParams("server_id", "1").addParams("reg_type", "1")
                .isShowprogressDia(true, mActivity)
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {
                    @Override
                    protected void onNext(FastRegResult fastRegResult) {
                        // The checkbox choices are stored under isautologin and savepsd only after
                        // the server accepts the registration.
                        SPUtils.put(mActivity, "isautologin", eltator_cb_register_auto_login.isChecked());
                        SPUtils.put(mActivity, "savepsd", eltator_cb_register_remember_psd.isChecked());

                        LogReportUtils.getDefault().onRegisterReport(fastRegResult);

                        account = mEtAccountLoginAccount.getText().toString();
                        password = mEtAccountLoginPassword.getText().toString();
                        // Hands the credentials and the session id from the response to
                        // TwControlCenter.
                        TwControlCenter.getInstance().registerSuccess(mActivity, mEtAccountLoginAccount.getText().toString(), mEtAccountLoginPassword.getText().toString(), fastRegResult.getSessionid(), true);
                        //注册成功
                        Boom.put("reg", "user", account).status(true).endEvent();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(getContext(), msg);

                        // Builds a FastRegResult that carries only ret and msg, so failures go
                        // through the same register report as successes.
                        FastRegResult result = new FastRegResult();
                        result.setRet(ret);
                        result.setMsg(msg);
                        LogReportUtils.getDefault().onRegisterReport(result);

                        //注册失败
                        Boom.put("reg", "boom_message", ret + "," + msg).status(false).endEvent();
                    }
                });
    }
}
