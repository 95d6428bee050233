/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.add.DeviceServiceType. */
package com.aliyun.alink.business.devicecenter.api.add;

public enum DeviceServiceType {
    GET_ERROR_CODE,
    OFFLINE_OTA,
    BATCH_ZERO_PROVISION
}
