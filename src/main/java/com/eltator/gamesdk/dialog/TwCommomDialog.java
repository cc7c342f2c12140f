/*
 * Tip dialog with one text and a confirm button, reached through a single lazily created instance
 * from getDefault(). Callers chain the setters, each of which returns that same instance, and then
 * show it. initView copies the stored content, size and listener onto the views, so set them
 * before showing. Because the instance is shared, values set by one caller stay for the next
 * unless replaced.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 通用提示: 内容和一个确定按钮, 全局一个
 */
public class TwCommomDialog extends BaseDialogFragment {

    private static TwCommomDialog sDialog;
    private String mContent;
    /**
     * Text size in the unit TextView.setTextSize uses with one argument, scaled pixels; it stays
     * 14 unless setTextSize is called.
     */
    private int mTextSize = 14;
    private View.OnClickListener mRightClickListener;

    public static TwCommomDialog getDefault() {
        if (sDialog == null) {
            sDialog = new TwCommomDialog();
        }
        return sDialog;
    }

    public TwCommomDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public TwCommomDialog setTextSize(int textSize) {
        this.mTextSize = textSize;
        return this;
    }

    public TwCommomDialog setDiaCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public TwCommomDialog setRightClickListener(View.OnClickListener listener) {
        this.mRightClickListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_common";
    }

    @Override
    public void initView(View rootView) {
        TextView content = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_tips_content"));
        content.setText(mContent);
        content.setTextSize(mTextSize);
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_tips_confirm")).setOnClickListener(mRightClickListener);
    }
}
