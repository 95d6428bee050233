/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams. */
package com.aliyun.alink.business.devicecenter.api.add;

public class BatchDiscoveryParams {
    public String productKey;
    public String deviceName;
    public String enrolleeProductKey;
    public String deviceSSID;
    public String linkType;
    public String token;
}
