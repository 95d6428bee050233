/* Stand-in for the Aliyun link SDK's sub-device identity com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo. */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

public class SubDeviceInfo {
    public String productKey;
    public String deviceName;
}
