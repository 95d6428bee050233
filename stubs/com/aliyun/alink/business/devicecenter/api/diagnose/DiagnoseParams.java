/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams. */
package com.aliyun.alink.business.devicecenter.api.diagnose;

public class DiagnoseParams {
    public String productKey;
    public String deviceName;
    public String enrolleeProductKey;
    public String deviceSSID;
}
