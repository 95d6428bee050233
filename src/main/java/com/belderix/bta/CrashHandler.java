package com.belderix.bta;

import android.content.Context;

import com.belderix.bta.utils.LogHelper;

/**
 * Writes an uncaught exception to the log files, then hands it to the handler that was installed
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        LogHelper.init(context.getApplicationContext());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ILog.e("CrashHandler", "uncaughtException in " + t.getName(), e);
        LogHelper.putThrowable(e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
