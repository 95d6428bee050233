/* Stand-in for the Living SDK's BoneKit setting store com.aliyun.alink.sdk.bone.plugins.config.BoneConfig. */
package com.aliyun.alink.sdk.bone.plugins.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoneConfig {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static void set(String key, String value) {
        if (key != null && value != null) {
            VALUES.put(key, value);
        }
    }
}
