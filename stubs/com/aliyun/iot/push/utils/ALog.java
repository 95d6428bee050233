/* Stand-in for the Living SDK push module's logger com.aliyun.iot.push.utils.ALog: writes to android.util.Log. */
package com.aliyun.iot.push.utils;

public class ALog {
    public static void e(String tag, String msg) { android.util.Log.e(tag, String.valueOf(msg)); }
}
