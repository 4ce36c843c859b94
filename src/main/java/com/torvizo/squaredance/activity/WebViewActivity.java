/*
 * Builds its whole content in code: one WebView, created after super.onCreate, is set as the
 * content view and then pointed at the URL the launching intent passed.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "api_url" extra, keeping links inside the screen.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("api_url"));
    }
}
