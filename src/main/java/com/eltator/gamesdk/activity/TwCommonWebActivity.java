/*
 * Full-screen WebView page for a URL passed in the intent, with JavaScript on and an optional
 * report keyed by the "action" extra.
 */
package com.eltator.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.logreport.LogReportUtils;

/**
 * 加载 extra "url" 的网页
 */
public class TwCommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
        // 页面的埋点
        String action = getIntent().getStringExtra("action");
        // Reports only when "action" is present; because this runs in onCreate, a recreated
        // activity reports again.
        if (action != null) {
            LogReportUtils.getDefault().onIntervalReport(action);
        }
    }
}
