/*
 * Stand-in for the Living SDK's in-process URL router com.aliyun.iot.aep.component.router.Router:
 * handlers are registered by regular expression; a navigation runs the interceptors, then calls the
 * first handler whose expression matches the whole URL or the URL without its '?' query part.
 */
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Router {
    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    public interface UrlInterceptor {
        /** Returns the request to go on with (possibly changed), or null to stop the navigation. */
        RouterRequest onIntercept(RouterRequest request);
    }

    private static final class Entry {
        final Pattern pattern;
        final IUrlHandler handler;

        Entry(Pattern pattern, IUrlHandler handler) {
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Entry> handlers = new CopyOnWriteArrayList<>();
    private final List<UrlInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public static Router getInstance() {
        return INSTANCE;
    }

    public void registerRegexUrlHandler(String regex, IUrlHandler handler) {
        if (regex == null || handler == null) {
            return;
        }
        handlers.add(new Entry(Pattern.compile(regex), handler));
    }

    public void addUrlInterceptor(UrlInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    public void toUrl(Context context, String url) {
        route(context, url, null, false, -1);
    }

    public void toUrl(Context context, String url, Bundle bundle) {
        route(context, url, bundle, false, -1);
    }

    /** With an Activity the page is started for a result under requestCode. */
    public void toUrl(Context context, String url, Bundle bundle, int requestCode) {
        route(context, url, bundle, context instanceof Activity, requestCode);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode) {
        route(activity, url, null, true, requestCode);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        route(activity, url, bundle, true, requestCode);
    }

    private void route(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        RouterRequest request = new RouterRequest(url, bundle);
        for (UrlInterceptor interceptor : new ArrayList<>(interceptors)) {
            request = interceptor.onIntercept(request);
            if (request == null) {
                Log.d(TAG, "intercepted: " + url);
                return;
            }
        }
        String target = request.getUrl();
        if (target == null) {
            return;
        }
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        for (Entry entry : handlers) {
            if (entry.pattern.matcher(target).matches() || entry.pattern.matcher(path).matches()) {
                entry.handler.onUrlHandle(context, target, request.getExtras(), forResult, requestCode);
                return;
            }
        }
        Log.w(TAG, "no handler for url: " + target);
    }
}
