/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener. */
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean success, DCErrorCode errorCode);

    /** 1: call toggleProvision with the Wi-Fi name and password; 2: the phone's hotspot is needed. */
    void onProvisionPrepare(int prepareType);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    void onProvisionedResult(boolean success, DeviceInfo deviceInfo, DCErrorCode errorCode);
}
