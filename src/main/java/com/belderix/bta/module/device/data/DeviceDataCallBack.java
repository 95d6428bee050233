/*
 * Callback contract delivering a device data list or a failure message.
 */
package com.belderix.bta.module.device.data;

import com.belderix.bta.data.find.DeviceData;

import java.util.List;

public interface DeviceDataCallBack {
    void onSuccess(List<DeviceData> data);
    void onFailed(String msg);
}
