/*
 * Registers a router handler that opens the message screen for any URL ending in the message page
 * path. `registerPage` must run before such a URL is routed. The handler builds an Intent aimed at
 * `MessageActivity` and hands it, with the extras and animation flags, to the base class to start.
 */
package com.belderix.bta.page.message.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.page.message.MessageActivity;

/**
 * <p>
 * 前端路由表辅助类
 */

public class MessagePageRouterHelper {
    private static final String TAG = MessagePageRouterHelper.class.getSimpleName();

    /**
     * 注册路由表
     */
    static public void registerPage() {
        UrlHandler countPageHandler = new UrlHandler();

        // The lazy `.*?` prefix lets any scheme and host come before the path.
        Router.getInstance().registerRegexUrlHandler(".*?/page/message", countPageHandler);
    }

    /**
     * 路由匹配后的处理逻辑
     */
    private static final class UrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String url, Bundle extras, boolean requestCode, int animationType) {
            Log.d(TAG, "onUrlHandle: " + url);
            Intent intent = new Intent();

            // This repeats the registration pattern, so it holds for every URL that reached this
            // handler.
            if (isMatches(".*?/page/message", url)) {
                intent.setClass(context, MessageActivity.class);
            }

            startActivity(context, intent, extras, requestCode, animationType);
        }
    }
}
