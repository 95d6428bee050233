/*
 * Thin wrapper that sends error-level messages to Android's Log.
 */
package com.belderix.logcat.helper;

import android.util.Log;

public class MxLogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
