/*
 * Binds three account-page URL patterns to one shared handler. The handler tests the URL against
 * the same patterns in the same order, sets the matching activity as the intent's target, and
 * starts it with the routed bundle through BaseUrlHandler. registerPage must run before any of
 * these URLs is opened through the Router.
 */
package com.belderix.bta.aep.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.page.OALoginActivity;
import com.belderix.bta.aep.oa.page.OAResetPasswordActivity;
import com.belderix.bta.aep.oa.page.cooking.OALoginByCodeAty;

/**
 * Registers the account pages (login by password, login by SMS code, reset password) with the
 * Router.
 */
public class OAPageRouterHelper {
    private static final String TAG = "OAPageRouterHelper";

    public static void registerPage() {
        UrlHandler urlHandler = new UrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?/page/oa/login", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/oa/loginByCode", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/oa/resetPassword", urlHandler);
    }

    private static final class UrlHandler extends BaseUrlHandler {
        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode) {
            ILog.d(TAG, "onUrlHandle: " + url);
            Intent intent = new Intent();
            // Whole-URL matching keeps the login pattern from taking loginByCode URLs, e.g.
            // "a/page/oa/loginByCode?x=1" fails this test and matches the next one on the part
            // before "?".
            if (isMatches(".*?/page/oa/login", url)) {
                intent.setClass(context, OALoginActivity.class);
            } else if (isMatches(".*?/page/oa/loginByCode", url)) {
                intent.setClass(context, OALoginByCodeAty.class);
            } else if (isMatches(".*?/page/oa/resetPassword", url)) {
                intent.setClass(context, OAResetPasswordActivity.class);
            }
            // A URL that matches none of the patterns leaves the intent with no target class, so
            // startActivity logs it and starts nothing.
            startActivity(context, intent, bundle, startActForResult, requestCode);
        }
    }
}
