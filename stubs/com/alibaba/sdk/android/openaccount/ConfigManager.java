/* Stand-in for the OpenAccount SDK's settings com.alibaba.sdk.android.openaccount.ConfigManager. */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportOfflineLogin() {
        return false;
    }
}
