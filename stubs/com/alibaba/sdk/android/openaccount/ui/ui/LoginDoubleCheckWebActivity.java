/*
 * Stand-in for the OpenAccount UI SDK's captcha page com.alibaba.sdk.android.openaccount.ui.ui.LoginDoubleCheckWebActivity:
 * shows extra "url" in a WebView; on reaching extra "callback" it returns RESULT_OK with that URL's
 * query parameters as extras.
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginDoubleCheckWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        final String callback = getIntent().getStringExtra("callback");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callback != null && url != null && url.startsWith(callback)) {
                    Uri uri = Uri.parse(url);
                    Intent data = new Intent();
                    for (String name : uri.getQueryParameterNames()) {
                        data.putExtra(name, uri.getQueryParameter(name));
                    }
                    setResult(RESULT_OK, data);
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
