/* Stand-in for the Living SDK's com.aliyun.iot.aep.routerexternal.RouterExternal: registers native pages with the Router. */
package com.aliyun.iot.aep.routerexternal;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class RouterExternal {
    private static final RouterExternal INSTANCE = new RouterExternal();
    private final Map<String, String> codeUrls = new ConcurrentHashMap<>();

    public static RouterExternal getInstance() {
        return INSTANCE;
    }

    public void registerNativeCodeUrl(String code, String url) {
        if (code != null && url != null) {
            codeUrls.put(code, url);
        }
    }

    /** Each URL is routed to the handler when a navigation names exactly that URL. */
    public void registerNativePages(List<String> urls, IUrlHandler handler) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (url != null) {
                Router.getInstance().registerRegexUrlHandler(Pattern.quote(url), handler);
            }
        }
    }
}
