/* Stand-in for the Living SDK's base application com.aliyun.iot.aep.sdk.framework.AApplication: keeps the process-wide instance. */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

public class AApplication extends Application {
    private static AApplication instance;
    private static final AtomicInteger CHANNEL_IDS = new AtomicInteger(1);

    public AApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public static AApplication getInstance() {
        return instance;
    }

    /** A new id on each call, unique in this process. */
    public int generateChannelID() {
        return CHANNEL_IDS.getAndIncrement();
    }
}
