/*
 * Routes two URL patterns to app activities. registerPage installs one shared handler for both
 * patterns, and the handler picks the activity by testing the URL against the same patterns.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.home.cooking.qr.QrAty;

/**
 * Registers the app's own pages with the Router: the home page (MainAty, named by
 * BaseApplication.homeActivitySimpleName) and the QR code scanner.
 */
public class AppPageRouterHelper {
    private static final String TAG = "AppPageRouterHelper";

    public static void registerPage() {
        UrlHandler urlHandler = new UrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?/page/home", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/qr/code", urlHandler);
    }

    private static final class UrlHandler extends BaseUrlHandler {
        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode) {
            ILog.d(TAG, "onUrlHandle: " + url);
            Intent intent = new Intent();
            // Tested in this order: the home path is checked before the QR code path.
            if (isMatches(".*?/page/home", url)) {
                intent.setClass(context, MainAty.class);
            } else if (isMatches(".*?/page/qr/code", url)) {
                intent.setClass(context, QrAty.class);
            }
            // The bundle, result flag and request code are passed on to the base class together
            // with the built intent.
            startActivity(context, intent, bundle, startActForResult, requestCode);
        }
    }
}
