/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.logger) ZLogger: logcat output under the
 * tag "ZLogger", filtered by GLOBAL_LOG_LEVEL (1 verbose ... 5 error).
 */
package com.realsil.sdk.core.logger;

import android.util.Log;

public class ZLogger {
    private static final String TAG = "ZLogger";
    public static int GLOBAL_LOG_LEVEL = 1;

    public static void v(String msg) {
        if (GLOBAL_LOG_LEVEL <= 1) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (GLOBAL_LOG_LEVEL <= 2) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (GLOBAL_LOG_LEVEL <= 4) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
