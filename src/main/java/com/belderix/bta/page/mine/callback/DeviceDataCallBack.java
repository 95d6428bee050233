/*
 * Reports either a list of DeviceData or a failure message back to the caller.
 */
package com.belderix.bta.page.mine.callback;

import com.belderix.bta.data.find.DeviceData;

import java.util.List;

public interface DeviceDataCallBack {
    void onSuccess(List<DeviceData> list);
    void onFailed(String errorMessage);
}
