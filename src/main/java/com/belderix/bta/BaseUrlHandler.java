package com.belderix.bta;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.IUrlHandler;

import java.util.regex.Pattern;

/**
 * Base of the Router handlers: matches a URL against a registered pattern and starts the chosen
 * activity with the routed extras.
 */
public abstract class BaseUrlHandler implements IUrlHandler {

    /**
     * The whole URL (or the URL less its "?" query) must match the pattern, so ".*?/page/me/about"
     * does not take ".../page/me/about/protocol".
     */
    protected boolean isMatches(String regex, String url) {
        if (regex == null || url == null) {
            return false;
        }
        int q = url.indexOf('?');
        return Pattern.compile(regex).matcher(url).matches()
                || (q >= 0 && Pattern.compile(regex).matcher(url.substring(0, q)).matches());
    }

    /**
     * startActForResult needs an Activity; an Application context gets FLAG_ACTIVITY_NEW_TASK.
     * An intent with no target class starts nothing.
     */
    protected void startActivity(Context context, Intent intent, Bundle params,
                                 boolean startActForResult, int reqCode) {
        if (context == null || intent == null || intent.getComponent() == null) {
            ILog.e("BaseUrlHandler", "no page for intent " + intent);
            return;
        }
        if (params != null) {
            intent.putExtras(params);
        }
        if (startActForResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, reqCode);
        } else if (context instanceof Activity || context instanceof Service) {
            if (context instanceof Service) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
