package com.belderix.bta;

import android.util.Log;

import com.belderix.bta.bean.LogBean;
import com.belderix.bta.utils.LogHelper;

/**
 * App log: writes to logcat and hands each line to LogHelper, which keeps it once LogHelper is
 * initialised.
 */
public class ILog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        LogHelper.putLogInfo(new LogBean("D", tag, msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogHelper.putLogInfo(new LogBean("E", tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        LogHelper.putLogInfo(new LogBean("E", tag, msg + "\n" + Log.getStackTraceString(tr)));
    }
}
