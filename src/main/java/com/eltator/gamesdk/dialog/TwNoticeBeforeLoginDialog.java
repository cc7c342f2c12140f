/*
 * Shows an announcement page in a WebView and closes on the close icon. The page address is the
 * tag the dialog was shown with, so callers must pass the URL as the tag argument of show.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 公告: 加载 show 时传入的 tag (公告地址)
 */
public class TwNoticeBeforeLoginDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice_before_login";
    }

    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        WebView webView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_wv_notice"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getTag());
        rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
