/*
 * Stand-in for the Living SDK's com.aliyun.iot.aep.sdk.framework.config.AConfigure: getConfig reads the
 * SDK's build-time settings (none are shipped here, so null), the Sp settings live in SharedPreferences.
 */
package com.aliyun.iot.aep.sdk.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AConfigure {
    private static final AConfigure INSTANCE = new AConfigure();
    private final Map<String, String> config = new ConcurrentHashMap<>();

    public static AConfigure getInstance() {
        return INSTANCE;
    }

    public String getConfig(String key) {
        return key == null ? null : config.get(key);
    }

    public String getSpConfig(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(key, null);
    }

    public void updateSpConfig(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences prefs() {
        AApplication app = AApplication.getInstance();
        return app == null ? null : app.getSharedPreferences("aep_aconfigure", Context.MODE_PRIVATE);
    }
}
