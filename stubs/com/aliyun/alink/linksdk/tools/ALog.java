/* Stand-in for the Aliyun link SDK's logger com.aliyun.alink.linksdk.tools.ALog: writes to android.util.Log. */
package com.aliyun.alink.linksdk.tools;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg, String extra) { Log.e(tag, msg + " " + extra); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
}
