/* Stand-in for the Aliyun device-centre SDK's device record com.aliyun.alink.business.devicecenter.api.add.DeviceInfo. */
package com.aliyun.alink.business.devicecenter.api.add;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String id;
    public String productId;
    public String productKey;
    public String deviceName;
    public String mac;
    public String token;
    public String linkType;
    public String protocolVersion;
    public String addDeviceFrom;
    public String enrolleeProductKey;
    public String regProductKey;
    public String regDeviceName;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + ", mac=" + mac
                + ", linkType=" + linkType + ", addDeviceFrom=" + addDeviceFrom + "}";
    }
}
