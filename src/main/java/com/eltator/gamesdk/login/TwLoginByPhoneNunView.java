/*
 * Logs a user in by phone number in two server round trips. Tapping the get-code button posts the
 * typed number to get_login_phone_code and keeps the response in mResult. Tapping the login button
 * then posts that response's session id with the typed code to check_login_phone_code. mResult is
 * the only state the two steps share, so a code must be requested successfully before login can
 * proceed. On success the login result is stored in TwBaseInfo, the float view service starts,
 * authentication is checked, and a registration is reported when the server flags one.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.landebex.boom.Boom;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.FastRegResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

/**
 * Frame layout that holds the phone login form and acts as the click listener for both of its
 * buttons.
 */
public class TwLoginByPhoneNunView extends FrameLayout implements View.OnClickListener {
    private View mView;
    private EditText mET_PhoneNumInput;
    /**
     * Response of the latest successful code request. It is null until a request succeeds, and a
     * later request replaces it, so the newest session id is the one used.
     */
    private CommenHttpResult mResult;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    private Activity mActivity;

    public TwLoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), null);
    }

    /**
     * This constructor attaches the layout to this view and wires the buttons. The context is cast
     * to Activity and used for dialogs and toasts, so it must be an Activity.
     */
    public TwLoginByPhoneNunView(Context context) {
        super(context);
        mActivity = (Activity) context;
        mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum"), this);
        initView();
    }

    /**
     * Looks up the widgets by runtime resource id through TwUtils.addRInfo and registers this view
     * as the click listener of both buttons.
     */
    private void initView() {
        mET_PhoneNumInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the two buttons; clicks from any other view
        // do nothing.
        if (v == mBtn_GetVerificationCode) {
            LogReportUtils.getDefault().onIntervalReport("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum) {
            doPhoneLogin();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
        // The phone text is sent as typed, with no local format check.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .build()
                .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onNext(CommenHttpResult httpResult) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button usable right away.
                        mBtn_GetVerificationCode.startTimer();
                        mResult = httpResult;
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(mActivity, msg);
                    }
                });
    }

    /**
     * 进行手机号码登陆
     */
    private void doPhoneLogin() {
        // Without a stored code response, only a toast is shown and no login request is made.
        if (null != mResult) {
            //添加手机号登录事件
            Boom.put("login", "type", "phone");

            LogReportUtils.getDefault().onIntervalReport("90");
            TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
            // The session id from the code response ties this check to that request, together with
            // the code the user typed.
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", mResult.getSessionid())
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        public void onErrorData(int code, String jsondata, String ret, String msg, String url) {
                        }

                        @Override
                        protected void onNext(LoginReturn twLoginReturn) {
                            // Kept in the static TwBaseInfo field, which outlives this view.
                            TwBaseInfo.gTwLoginReturn = twLoginReturn;

                            //手机登录成功
                            Boom.put("login", "login_result", twLoginReturn.toString()).status(true).endEvent();

                            // Uses the context held in TwBaseInfo, cast to Activity, rather than
                            // this view's own activity.
                            TwLoginControl.getInstance().startFloatViewService((Activity) TwBaseInfo.gContext
                                    , twLoginReturn.getUname(), twLoginReturn.getPwd(), true);
                            TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(mActivity);
                            // When reg equals 1, the login response is copied into a FastRegResult
                            // so it can go through the same register report that quick
                            // registration uses.
                            if (twLoginReturn.getReg() == 1) {
                                FastRegResult result = new FastRegResult();
                                result.setRet(twLoginReturn.getRet());
                                result.setMsg(twLoginReturn.getMsg());
                                result.setUid(twLoginReturn.getUid());
                                result.setUname(twLoginReturn.getUname());
                                LogReportUtils.getDefault().onRegisterReport(result);
                            }
                        }

                        // Failure shows the server message and closes the login event with status
                        // false.
                        @Override
                        protected void onError(int code, String msg) {
                            ToastUtils.toastShow(mActivity, msg);
                            //手机登录失败
                            Boom.put("login", "boom_message", code + "," + msg).status(false).endEvent();
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity, "请先获取验证码");
        }

    }

}
