/* Stand-in for the Aliyun device-centre SDK's com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener. */
package com.aliyun.alink.business.devicecenter.api.discovery;

public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String reason);
}
