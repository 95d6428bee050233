/* Stand-in for the OpenAccount SDK's entry point com.alibaba.sdk.android.openaccount.OpenAccountSDK. */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class OpenAccountSDK {
    private static final OpenAccountService SERVICE = new OpenAccountService();
    private static final SqliteUtil SQLITE_UTIL = new SqliteUtil();

    /** Offline sign-in is off (ConfigManager), so no password is ever stored. */
    public static class SqliteUtil {
        public void saveToSqlite(String account, String password) {
        }
    }

    public static Context getAndroidContext() {
        return AApplication.getInstance();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return clazz == OpenAccountService.class ? (T) SERVICE : null;
    }

    public static SqliteUtil getSqliteUtil() {
        return SQLITE_UTIL;
    }
}
