/*
 * Shows a help page from the locale-specific asset folder, chosen by the url extra or index.html
 * by default. Links open inside the same WebView, each page title is copied into the toolbar, and
 * both the back key and the toolbar up arrow step back through the WebView history before leaving
 * the activity. On recreation the WebView restores its own history from the saved bundle instead
 * of reloading.
 */
package com.realsil.sdk.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseActivity;
import com.realsil.sdk.support.utilities.LocaleManager;

/**
 * This activity shows local help pages from the assets in a WebView.
 */
public final class HelpActivity extends BaseActivity {
    /**
     * The extra is a path relative to assetBaseUrl, e.g. faq.html loads the faq.html file inside
     * the html folder for the current asset language.
     */
    public static final String EXTRA_KEY_ASSET_URL = "url";

    //base file path of "/android_asset/html-{locale}/"
    public static final String assetBaseUrl = "file:///android_asset/html-" +
            LocaleManager.getTranslatedAssetLanguage() + "/";

    public String pageUrl = "index.html";
    public Toolbar toolbar;
    public WebView webView;

    @Override
    public void onCreate(Bundle inSavedState) {
        super.onCreate(inSavedState);
        setContentView(R.layout.rtk_activity_help);

        final Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_KEY_ASSET_URL);
            if (url != null) {
                pageUrl = url;
            }
        }

        toolbar = findViewById(R.id.toolbar_actionbar);
        // The loading title stays until the first page reports its title through onReceivedTitle
        // below.
        toolbar.setTitle(R.string.rtk_title_loading);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        webView = findViewById(R.id.help_contents);
        // Loading the link here and returning true keeps every navigation inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page with no title falls back to the generic help title, so the loading text
                // never stays.
                if (!TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                } else {
                    toolbar.setTitle(R.string.rtk_title_help);
                }
            }
        });

        // Only the first creation loads the start page; after recreation the history saved in
        // onSaveInstanceState is restored instead, which also keeps the page the user was on.
        if (inSavedState == null) {
            webView.loadUrl(assetBaseUrl + pageUrl);
        } else {
            webView.restoreState(inSavedState);
        }
    }

    @Override
    public boolean onKeyDown(final int inKeyCode, final KeyEvent inEvent) {
        // Enable back button when in a WebView
        if (inKeyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(inKeyCode, inEvent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This writes the WebView history into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    /**
     * The toolbar up arrow behaves like the back key: it walks back through the page history first
     * and leaves the activity only when there is none.
     */
    private void onNavigationClick(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }
}
