/*
 * Routes the country-list page URL to CountryListActivity. registerPage registers a handler for
 * the regex on the Router singleton and must run before that URL is opened. The handler builds the
 * intent and forwards the bundle, finishCurrent flag and request code to
 * BaseUrlHandler.startActivity.
 */
package com.belderix.bta.startpage.list.main.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.startpage.list.main.countryselect.CountryListActivity;

public class StartPageRouterHelper {

    private static final String TAG = "StartPageRouterHelper";

    public static void registerPage(){
        OTAUrlHandler urlHandler = new OTAUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?/page/countryList", urlHandler);
    }
    private static class OTAUrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean finishCurrent, int requestCode) {
            ILog.e(TAG, "onUrlHandle: "+ url);

            Intent intent = new Intent();
            // The lazy .*? prefix lets any scheme and host come before /page/countryList.
            if (isMatches(".*?/page/countryList", url)) {
                intent.setClass(context, CountryListActivity.class);
            }

            startActivity(context, intent, bundle, finishCurrent, requestCode);
        }
    }
}
