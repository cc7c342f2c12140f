/*
 * First-launch agreement dialog that needs no login state. setAgreement must be called before it
 * is shown, because initView writes its four strings into four text views by index. Agreeing
 * stores INSTALL="1" through SPUtils and calls onAgree; rejecting only dismisses and calls
 * onReject.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 首次启动的用户协议和隐私政策
 */
public class TwAgreementDialog extends BaseDialogFragment {

    private IAgreeDialogListener mListener;
    private String[] mTexts;

    public void setAgreeDialogListener(IAgreeDialogListener listener) {
        this.mListener = listener;
    }

    public void setAgreement(String gametitle, String gametext, String gametextment, String gameage) {
        mTexts = new String[]{gametitle, gametext, gametextment, gameage};
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public boolean checkIfNeedInitState() {
        // Overrides the base check so the dialog can show before any login.
        return false;
    }

    @Override
    public void initView(View rootView) {
        // Back and outside taps cannot close it, so the user has to press one of the two buttons.
        setCancelable(false);
        String[] ids = {"eltator_tv_agreement_title", "eltator_tv_agreement_text", "eltator_tv_agreement_textment", "eltator_tv_agreement_age"};
        // ids and mTexts line up by index: title, text, textment, age.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) rootView.findViewById(TwUtils.addRInfo("id", ids[i]))).setText(mTexts[i]);
        }
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before dismissing and calling back, so a listener that checks INSTALL
                // already sees "1".
                SPUtils.put(mContext, "INSTALL", "1");
                dismissAllowingStateLoss();
                mListener.onAgree();
            }
        });
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_reject")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                mListener.onReject();
            }
        });
    }

    /**
     * Both buttons call the listener directly, so one must be set before the dialog is shown.
     */
    public interface IAgreeDialogListener {
        void onAgree();

        void onReject();
    }
}
