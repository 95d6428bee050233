/*
 * Stand-in for MobSDK ShareSDK (cn.sharesdk.framework) ShareSDK: hands out one Platform per name.
 * No third-party client (WeChat, QQ) is installed here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
