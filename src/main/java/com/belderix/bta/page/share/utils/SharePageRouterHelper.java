/*
 * Routes the share module's page URLs to their activities. registerPage registers one handler
 * instance on the Router singleton for three regex patterns, and it must run before any of those
 * URLs is opened. The handler picks the target activity and passes the bundle, finishCurrent flag
 * and request code on to BaseUrlHandler.startActivity.
 */
package com.belderix.bta.page.share.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.ShareManagerActivity;
import com.belderix.bta.page.share.subuser.ShareSubUserActivity;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;

public class SharePageRouterHelper {

    private static final String TAG = "SharePageRouterHelper";

    public static void registerPage(){

        OTAUrlHandler urlHandler = new OTAUrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?/page/share", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/share/subuser", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/share/adduser", urlHandler);
    }

    // 分享模块页面内路由跳转适配器
    private static class OTAUrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean finishCurrent, int requestCode) {
            ILog.e(TAG, "onUrlHandle: "+ url);
            Intent intent = new Intent();

            // Patterns are tested in this order and the first match decides the activity; the lazy
            // .*? prefix lets any scheme and host come before the path.
            if (isMatches(".*?/page/share", url)) {
                intent.setClass(context, ShareManagerActivity.class);
            }else if (isMatches(".*?/page/share/subuser", url)) {
                intent.setClass(context, ShareSubUserActivity.class);
            }else if (isMatches(".*?/page/share/adduser", url)) {
                intent.setClass(context, ShareAddUserActivity.class);
            }
            startActivity(context, intent, bundle, finishCurrent, requestCode);
        }
    }
}
