/* Stand-in for the Aliyun link SDK's com.aliyun.alink.linksdk.tools.ThreadTools: a background pool and the main thread. */
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadTools {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService DELAYED = Executors.newSingleThreadScheduledExecutor();

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUiThread(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    /** isUiThread true runs the task on the main thread, else on a pool thread. */
    public static void submitTask(Runnable r, boolean isUiThread) {
        if (isUiThread) {
            MAIN.post(r);
        } else {
            POOL.execute(r);
        }
    }

    public static void submitTask(final Runnable r, boolean isUiThread, long delayMillis) {
        if (isUiThread) {
            MAIN.postDelayed(r, delayMillis);
        } else {
            DELAYED.schedule(new Runnable() {
                @Override
                public void run() {
                    POOL.execute(r);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
