/*
 * One-screen WebView for H5 payment. Ordinary pages load in place, while WeChat and Alipay scheme
 * links are handed to the installed app through an ACTION_VIEW intent.
 */
package com.eltator.gamesdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.statistics.util.ToastUtils;

/**
 * H5 支付页: 加载 extra "pay_url", 把微信、支付宝的链接交给对应的应用
 */
public class TwWebReActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.toastShow(TwWebReActivity.this, "未安装支付应用");
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("pay_url"));
    }
}
