/*
 * Installs a crash interceptor while the application process starts, passing its events to an
 * anonymous ExceptionHandler. The default uncaught-exception handler in place before installation
 * is captured first, so the black-screen callback can still hand the failure to it.
 */
package com.belderix.logcat.application;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.belderix.logcat.BuildConfig;
import com.belderix.logcat.crash_interceptor.api.ExceptionHandler;
import com.belderix.logcat.crash_interceptor.api.MxCrashInterceptor;

public class BaseCarshCatcherApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs right after super.onCreate, so the interceptor is set up during application
        // startup.
        install();
    }

    /**
     * 安装崩溃拦截器，黑屏时交给系统默认的异常处理器
     */
    private void install() {
        // Read before the interceptor is installed, so this holds whatever handler was the default
        // at that moment.
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();

        MxCrashInterceptor.getInstance().build(BaseCarshCatcherApplication.this).installCrashInterceptor(new ExceptionHandler() {
            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                throwable.printStackTrace();
            }


            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", throwable);
            }


            @Override
            protected void onEnterSafeMode() {
                boolean isDebug = BuildConfig.DEBUG;
            }


            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                Thread thread = Looper.getMainLooper().getThread();
                Log.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", e);
                // Instead of swallowing the error, hands the main thread and a new exception to
                // the earlier default handler.
                sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
            }


        });
    }
}
