/*
 * Stand-in for the Aliyun device-centre SDK's local discovery com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr.
 * No device is on the local network here: discoveries find nothing (listeners are not called) and a
 * device token request fails at once, on the main thread.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;

import java.util.EnumSet;
import java.util.Map;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
    }

    public void stopDiscovery() {
    }

    public void startBatchDiscovery(Context context, BatchDiscoveryParams params, IDiscovery listener) {
    }

    public void stopBatchDiscovery(String productKey, String deviceName) {
    }

    public void getDeviceToken(Context context, String productKey, String deviceName, long timeoutMillis,
                               long intervalMillis, final IOnDeviceTokenGetListener listener) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail("no device token on the local network");
            }
        });
    }
}
