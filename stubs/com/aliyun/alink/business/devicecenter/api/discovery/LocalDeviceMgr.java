/*
 * Stand-in for the Aliyun device-centre SDK's local discovery com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr.
 * Finds the simulated devices of localcloud.Nearby: a discovery reports, once and on the main thread,
 * the waiting "ble" devices as BLE_ENROLLEE_DEVICE, the waiting "wifi" devices as SOFT_AP_DEVICE and
 * the unbound devices on the network as LOCAL_ONLINE_DEVICE (types not asked for, or with no device,
 * are not reported). A device token request answers the token of a device on the network, else
 * fails; both on the main thread.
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

    public void startDiscovery(Context context, final EnumSet<DiscoveryType> types, Map<String, Object> params,
                               final IDeviceDiscoveryListener listener) {
        if (listener == null || types == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                report(types, DiscoveryType.BLE_ENROLLEE_DEVICE, localcloud.Nearby.find("ble", "waiting"), listener);
                report(types, DiscoveryType.SOFT_AP_DEVICE, localcloud.Nearby.find("wifi", "waiting"), listener);
                java.util.List<com.alibaba.fastjson.JSONObject> lan = new java.util.ArrayList<>();
                for (com.alibaba.fastjson.JSONObject n : localcloud.Nearby.find(null, "online")) {
                    com.alibaba.fastjson.JSONObject d = localcloud.LocalCloud.get().device(n.getString("iotId"));
                    if (n.getString("radio").matches("wifi.*|ble") && d != null && d.getString("ownerId") == null) {
                        lan.add(n);
                    }
                }
                report(types, DiscoveryType.LOCAL_ONLINE_DEVICE, lan, listener);
            }
        });
    }

    private static void report(EnumSet<DiscoveryType> types, DiscoveryType type, java.util.List<com.alibaba.fastjson.JSONObject> found,
                               IDeviceDiscoveryListener listener) {
        if (!types.contains(type) || found.isEmpty()) {
            return;
        }
        java.util.List<com.aliyun.alink.business.devicecenter.api.add.DeviceInfo> list = new java.util.ArrayList<>();
        for (com.alibaba.fastjson.JSONObject n : found) {
            com.aliyun.alink.business.devicecenter.api.add.DeviceInfo info = new com.aliyun.alink.business.devicecenter.api.add.DeviceInfo();
            info.id = n.getString("iotId");
            info.productKey = n.getString("productKey");
            info.productId = n.getString("productId");
            info.deviceName = n.getString("deviceName");
            info.mac = n.getString("mac");
            info.token = n.getString("token");
            list.add(info);
        }
        listener.onDeviceFound(type, list);
    }

    /**
     * An empty body: a report already posted by startDiscovery still reaches its listener after
     * this call, whereas the SDK stops discovering.
     */
    public void stopDiscovery() {
    }

    /**
     * An empty body: the listener gets neither onDeviceFound nor onFail, whereas the SDK's batch
     * discovery reports the devices it finds.
     */
    public void startBatchDiscovery(Context context, BatchDiscoveryParams params, IDiscovery listener) {
    }

    public void stopBatchDiscovery(String productKey, String deviceName) {
    }

    /**
     * The timeoutMillis and intervalMillis arguments are ignored: one lookup is made at once and
     * answered once on the main thread, whereas the SDK keeps asking at that interval until the
     * timeout.
     */
    public void getDeviceToken(Context context, String productKey, String deviceName, long timeoutMillis,
                               long intervalMillis, final IOnDeviceTokenGetListener listener) {
        if (listener == null) {
            return;
        }
        final com.alibaba.fastjson.JSONObject n = localcloud.Nearby.get(productKey, deviceName);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (n != null && "online".equals(n.getString("state"))) {
                    listener.onSuccess(n.getString("token"));
                } else {
                    listener.onFail("no device token on the local network");
                }
            }
        });
    }
}
