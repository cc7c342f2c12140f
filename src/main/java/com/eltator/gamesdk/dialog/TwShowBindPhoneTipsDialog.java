package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 绑定手机的提示, 全局一个
 */
public class TwShowBindPhoneTipsDialog extends BaseDialogFragment {

    private static TwShowBindPhoneTipsDialog sDialog;
    private String mContent;
    private View.OnClickListener mListener;

    public static TwShowBindPhoneTipsDialog getDefault() {
        if (sDialog == null) {
            sDialog = new TwShowBindPhoneTipsDialog();
        }
        return sDialog;
    }

    public TwShowBindPhoneTipsDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public TwShowBindPhoneTipsDialog setListener(View.OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_common";
    }

    @Override
    public void initView(View rootView) {
        ((TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_tips_content"))).setText(mContent);
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_tips_confirm")).setOnClickListener(mListener);
    }
}
