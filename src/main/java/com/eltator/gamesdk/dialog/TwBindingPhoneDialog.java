/*
 * Binds a phone number to the logged-in account in two requests. The get-code button posts
 * bind_phone_code with the typed phone and keeps the reply in mCodeResult. The bind button then
 * posts bind_phone with that reply's session id, the typed code and the account uid. The code must
 * therefore be requested before binding. A successful bind marks the shared login result as
 * phone-bound and closes the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.EditText;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;

/**
 * 绑定手机: 手机号 + 短信验证码
 */
public class TwBindingPhoneDialog extends BaseDialogFragment {

    private EditText mEtPhone;
    private EditText mEtCode;
    /**
     * Holds the bind_phone_code reply and is null until a code request succeeds; its session id
     * ties the later bind request to the code that was sent.
     */
    private CommenHttpResult mCodeResult;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initView(View rootView) {
        mEtPhone = rootView.findViewById(TwUtils.addRInfo("id", "eltator_et_bind_phone"));
        mEtCode = rootView.findViewById(TwUtils.addRInfo("id", "eltator_et_bind_code"));
        final CountDownTimerButton getCode = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_get_code"));
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwHttpUtils.getInstance().postBASE_URL()
                        .addDo("bind_phone_code")
                        .addParams("phone", mEtPhone.getText().toString().trim())
                        .build()
                        .execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
                            @Override
                            protected void onNext(CommenHttpResult result) {
                                mCodeResult = result;
                                // The countdown starts only once the server accepted the request,
                                // so a failed request does not start the timer.
                                getCode.startTimer();
                                ToastUtils.toastShow(mContext, "发送验证码成功");
                            }
                        });
            }
        });
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        // Without a code reply there is no session id to send, so binding is refused before any
        // request is made.
        if (mCodeResult == null) {
            ToastUtils.toastShow(mContext, "请先获取验证码");
            return;
        }
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone")
                .addParams("phpsessid", mCodeResult.getSessionid())
                .addParams("code", mEtCode.getText().toString().trim())
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .isShowprogressDia(true, mContext)
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData result) {
                        // Updates the shared login result in place, so code that reads it
                        // afterwards sees the account as bound without another request.
                        TwBaseInfo.gTwLoginReturn.setBindPhone("1");
                        ToastUtils.toastShow(mContext, result.getMsg());
                        dismissAllowingStateLoss();
                    }
                });
    }
}
