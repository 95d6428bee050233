/*
 * Registers a router handler so that any URL matching the page/provision pattern opens
 * ProvisionActivity. registerPage must run before such URLs are routed. For each URL the handler
 * builds an intent and checks that something can resolve it. It then attaches the caller's bundle
 * and starts the activity in the way the context type and the forResult flag allow.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.utils.RegexUtils;

/**
 * 注册路由地址
 */
public class ProvisionRouterHelper {

    public static void registerPage() {

        // Each call creates and registers a new handler for the same pattern.
        IUrlHandler urlHandler = new UrlHandler();
        // 注册  配网页面的路由
        Router.getInstance().registerRegexUrlHandler(".*?page/provision", urlHandler);

    }

    private final static class UrlHandler implements IUrlHandler {
        private static final String TAG = "provision-UrlHandler";

        @Override
        public void onUrlHandle(Context context, String urlWithParams, Bundle bundle, boolean forResult, int requestCode) {
            ALog.d(TAG, "onUrlHandle: " + urlWithParams);
            Intent intent = new Intent();
            // Any URL of the registered pattern, with or without scheme, host or "?" query, sets
            // the target class.
            if (RegexUtils.isMatches(".*?page/provision", urlWithParams.split("\\?")[0])) {
                intent.setClass(context, ProvisionActivity.class);
            }
            // If the URL does not match, the intent has no target class; the resolve check below
            // decides whether anything starts.
            startActivity(context, intent, bundle, forResult, requestCode);
        }

        private void startActivity(Context context, Intent intent, Bundle bundle, boolean forResult, int requestCode) {
            ALog.d(TAG, "startActivity intent:" + intent);
            // Null input is dropped silently, with no error reported to the caller.
            if (null == context || null == intent) {
                // error here, just ignore
                return;
            }
            // Returns when no activity resolves the intent, instead of letting startActivity throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                // no Activity found to handle this intent, just ignore
                return;
            }
            // add bundle before start Activity
            if (null != bundle) {
                intent.putExtras(bundle);
            }

            // A result request needs an Activity context; with any other context nothing is
            // started.
            if (forResult) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            } else {
                // An Application has no task of its own, so FLAG_ACTIVITY_NEW_TASK is added;
                // Activity and Service contexts start directly, and other context types start
                // nothing.
                if (context instanceof Application) {
                    // should add this to support start Activity in Application
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
}
