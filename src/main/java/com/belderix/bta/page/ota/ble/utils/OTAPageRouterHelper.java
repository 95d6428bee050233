/*
 * Maps OTA page URLs to their activities through the Router. registerPage binds eight URL regexes
 * to one shared OTAUrlHandler, and must run before the Router can send those URLs here. For each
 * routed URL, onUrlHandle matches the patterns again to choose the target activity, then hands the
 * intent to the base class to start it.
 */
package com.belderix.bta.page.ota.ble.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.page.ota.ble.activity.OTAActivity;
import com.belderix.bta.page.ota.ble.activity.OTAGuideActivity;
import com.belderix.bta.page.ota.ble.activity.OTAGuideHelperActivity;
import com.belderix.bta.page.ota.ble.activity.OTAListActivity;
import com.belderix.bta.page.ota.ble.activity.OTAUpdateFailActivity;
import com.belderix.bta.page.ota.ble.activity.OTAUpdateIngActivity;
import com.belderix.bta.page.ota.ble.activity.OTAUpdateSuccessActivity;
import com.belderix.bta.page.ota.ble.activity.ble.OTABleActivity1;

/**
 * 页面跳转路由帮助类
 */
public class OTAPageRouterHelper {

    /**
     * Tag for logging each incoming URL.
     */
    private static final String TAG = "OTAPageRouterHelper";

    /**
     * 路由注册
     */
    public static void registerPage() {
        // One handler instance serves all eight patterns, so every routed URL reaches the same
        // onUrlHandle, which does the real dispatch.
        OTAUrlHandler handler = new OTAUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/list", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/success", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/fail", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/guide", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/update", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/ota/guide/help", handler);
        Router.getInstance().registerRegexUrlHandler(".*?page/device/upgrateOTA", handler);
    }
    private static class OTAUrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String urlString, Bundle options, boolean forResult, int requestCode) {
            // Logs every routed URL at error level, whichever page it targets.
            ILog.e(TAG, "onUrlHandle: " + urlString);
            // The intent starts with no target class; one of the branches below sets it.
            Intent intent = new Intent();
            // Branches are tried top to bottom and the first pattern isMatches accepts decides the
            // activity, so reordering them can change where a URL opens. If none match, the intent
            // goes on with no class set.
            if (isMatches(".*?page/ota/list", urlString)) {
                intent.setClass(context, OTAListActivity.class);
            } else if (isMatches(".*?page/ota", urlString)) {
                intent.setClass(context, OTAActivity.class);
            } else if (isMatches(".*?page/ota/success", urlString)) {
                intent.setClass(context, OTAUpdateSuccessActivity.class);
            } else if (isMatches(".*?page/ota/fail", urlString)) {
                intent.setClass(context, OTAUpdateFailActivity.class);
            } else if (isMatches(".*?page/ota/guide", urlString)) {
                intent.setClass(context, OTAGuideActivity.class);
            } else if (isMatches(".*?page/ota/guide/help", urlString)) {
                intent.setClass(context, OTAGuideHelperActivity.class);
            } else if (isMatches(".*?page/ota/update", urlString)) {
                intent.setClass(context, OTAUpdateIngActivity.class);
            } else if (isMatches(".*?page/device/upgrateOTA", urlString)) {
                intent.setClass(context, OTABleActivity1.class);

            }
            // Options, forResult and requestCode pass through unchanged, so the base class decides
            // whether to start the activity for a result.
            startActivity(context, intent, options, forResult, requestCode);
        }


    }
}
