/* Stand-in for the Aliyun device-centre SDK's batch discovery listener com.aliyun.alink.business.devicecenter.api.discovery.IDiscovery. */
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.List;

public interface IDiscovery {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> devices);

    void onFail(DCErrorCode errorCode);
}
