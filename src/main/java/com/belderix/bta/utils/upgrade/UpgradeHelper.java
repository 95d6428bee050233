/*
 * Wraps one private SharedPreferences file with static int and string getters and setters. sp()
 * opens the file lazily on first use, so calling init beforehand is optional.
 */
package com.belderix.bta.utils.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * Small key/value store for app-level flags: the agreement flag, the push client id and the
 * latest app version info.
 */
public class UpgradeHelper {
    private static final String SP_NAME = "mx_upgrade";
    /**
     * Null until init runs, either directly or through the first sp() call.
     */
    private static SharedPreferences sp;

    public static void init() {
        sp = AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) {
            init();
        }
        return sp;
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply() writes to disk in the background, but a later get on the same preferences
        // already returns the new value.
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
