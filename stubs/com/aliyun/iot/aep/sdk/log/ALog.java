/* Stand-in for the Living SDK's logger com.aliyun.iot.aep.sdk.log.ALog: writes to android.util.Log. */
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
