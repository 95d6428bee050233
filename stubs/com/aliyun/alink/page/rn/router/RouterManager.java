/* Stand-in for the Living SDK's React-Native panel router cache com.aliyun.alink.page.rn.router.RouterManager: holds no panel routes. */
package com.aliyun.alink.page.rn.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterManager {
    private static final RouterManager INSTANCE = new RouterManager();
    private final Map<String, RouterInfo> routers = new ConcurrentHashMap<>();

    public static class RouterInfo {
        private final String pluginUrl;

        public RouterInfo(String pluginUrl) {
            this.pluginUrl = pluginUrl;
        }

        public String getPluginUrl() {
            return pluginUrl;
        }
    }

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public RouterInfo getRouter(String url) {
        return url == null ? null : routers.get(url);
    }

    public void delete(String url) {
        if (url != null) {
            routers.remove(url);
        }
    }
}
