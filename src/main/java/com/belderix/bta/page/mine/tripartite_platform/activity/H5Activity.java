/*
 * Stacks a navigation bar over a WebView that takes all the remaining height. The bar is titled
 * from the "title" extra and the page is loaded from the "url" extra. The fields are protected so
 * subclasses can reach the bar and the page. Back presses walk back through the page history
 * before leaving, and the WebView is destroyed together with the activity.
 */
package com.belderix.bta.page.mine.tripartite_platform.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

/**
 * A web page under a navigation bar: the "title" extra is the title, the "url" extra the page.
 */
public class H5Activity extends BaseActivity {

    protected MxUINavigationBar navigationBar;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(getIntent().getStringExtra("title"));
        setNavigationBack(navigationBar);
        root.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, the WebView hands link navigation to another app; a plain client keeps
        // the pages inside this view.
        webView.setWebViewClient(new WebViewClient());
        // A height of zero with weight 1 lets the page fill whatever the navigation bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setAppBarColorWhite();
        loadUrl(getIntent().getStringExtra("url"));
    }

    protected void loadUrl(String url) {
        // A null or empty url leaves a blank page instead of calling loadUrl.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is released before super.onDestroy, and the null check covers a WebView
            // that was never created.
            webView.destroy();
        }
        super.onDestroy();
    }
}
