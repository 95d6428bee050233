/*
 * Stand-in for the Aliyun thing-model SDK's local device manager com.aliyun.alink.linksdk.tmp.api.DeviceManager.
 * Local (LAN/BLE) discovery finds no device here: listeners are never called.
 */
package com.aliyun.alink.linksdk.tmp.api;

import com.aliyun.alink.linksdk.tmp.data.discovery.DiscoveryConfig;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void discoverDevices(Object tag, boolean needAuth, long timeoutMillis, IDiscoveryFilter filter, IDevListener listener) {
    }

    public void discoverDevices(Object tag, boolean needAuth, long timeoutMillis, DiscoveryConfig config,
                                IDiscoveryFilter filter, IDevListener listener) {
    }

    public void stopDiscoverDevices() {
    }

    /** No device was ever discovered, so there is nothing to forget. */
    public void clearBasicDataList() {
    }
}
