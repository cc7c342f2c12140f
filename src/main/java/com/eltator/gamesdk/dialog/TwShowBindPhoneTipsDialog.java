/*
 * A TwCommomDialog for the bind-phone tip. It keeps its own single instance, separate from the
 * parent's, and its setters return this subtype so chained calls keep the narrower type.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;

/**
 * 绑定手机的提示, 全局一个
 */
public class TwShowBindPhoneTipsDialog extends TwCommomDialog {

    private static TwShowBindPhoneTipsDialog sDialog;

    public static TwShowBindPhoneTipsDialog getDefault() {
        if (sDialog == null) {
            sDialog = new TwShowBindPhoneTipsDialog();
        }
        return sDialog;
    }

    @Override
    public TwShowBindPhoneTipsDialog setContent(String content) {
        super.setContent(content);
        return this;
    }

    public TwShowBindPhoneTipsDialog setListener(View.OnClickListener listener) {
        setRightClickListener(listener);
        return this;
    }
}
