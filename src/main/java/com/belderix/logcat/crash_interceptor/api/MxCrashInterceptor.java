/*
 * Singleton that, once installed, posts a task to the main looper; the task calls Looper.loop()
 * again inside an endless try/catch. A main-thread exception therefore ends only that nested loop,
 * goes to the ExceptionHandler, and the loop restarts. The same handler becomes the default
 * uncaught-exception handler for all threads. build stores the application and returns the
 * instance for chaining.
 */
package com.belderix.logcat.crash_interceptor.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app alive after exceptions on the main thread: the main looper is run inside a
 * catch-all loop, and each caught exception goes to the ExceptionHandler.
 */
public class MxCrashInterceptor {
    private static final MxCrashInterceptor INSTANCE = new MxCrashInterceptor();
    private Application mApplication;
    private boolean mInstalled;

    public static MxCrashInterceptor getInstance() {
        return INSTANCE;
    }

    public MxCrashInterceptor build(Application application) {
        this.mApplication = application;
        return this;
    }

    /**
     * A second call or a null handler does nothing; synchronized keeps two callers from both
     * passing the mInstalled check. onEnterSafeMode runs later on the main thread, once the posted
     * task starts.
     */
    public synchronized void installCrashInterceptor(final ExceptionHandler handler) {
        if (mInstalled || handler == null) {
            return;
        }
        mInstalled = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            handler.onEnterSafeMode();
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    // Frames from the launch or resume path of ActivityThread mean the screen may
                    // never have been drawn.
                    if (isActivityLifecycle(e)) {
                        handler.onMayBeBlackScreen(e);
                    } else {
                        handler.onBandageExceptionHappened(e);
                    }
                }
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handler.onUncaughtExceptionHappened(t, e));
    }

    /**
     * Matches class name and method-name prefix over the throwable's own frames only; frames of
     * its cause are not searched.
     */
    private static boolean isActivityLifecycle(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            if ("android.app.ActivityThread".equals(element.getClassName())
                    && (element.getMethodName().startsWith("handleLaunchActivity")
                    || element.getMethodName().startsWith("handleResumeActivity")
                    || element.getMethodName().startsWith("performLaunchActivity"))) {
                return true;
            }
        }
        return false;
    }
}
