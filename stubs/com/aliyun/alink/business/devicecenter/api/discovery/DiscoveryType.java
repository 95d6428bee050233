/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType. */
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE(0),
    CLOUD_ENROLLEE_DEVICE(1),
    BLE_ENROLLEE_DEVICE(2),
    SOFT_AP_DEVICE(3),
    BEACON_DEVICE(4);

    private final int type;

    DiscoveryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
