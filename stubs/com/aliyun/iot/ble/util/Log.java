/* Stand-in for the Living SDK BLE module's logger com.aliyun.iot.ble.util.Log: writes to android.util.Log. */
package com.aliyun.iot.ble.util;

public class Log {
    public static void d(String tag, String msg) { android.util.Log.d(tag, String.valueOf(msg)); }
}
