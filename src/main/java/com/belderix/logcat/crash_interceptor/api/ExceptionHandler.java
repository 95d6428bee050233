package com.belderix.logcat.crash_interceptor.api;

/**
 * What MxCrashInterceptor reports.
 */
public abstract class ExceptionHandler {

    /**
     * A main-thread exception was caught and the app keeps running.
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * Another thread died of an uncaught exception.
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * The interceptor is installed; the main thread now survives its exceptions.
     */
    protected abstract void onEnterSafeMode();

    /**
     * A main-thread exception hit while an activity was being started or shown, so the screen
     * may stay black.
     */
    protected abstract void onMayBeBlackScreen(Throwable e);
}
