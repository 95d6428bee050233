/*
 * Receives the outcome of a device scan: a found list or a failure.
 */
package com.belderix.bta.module.find.data;

import com.belderix.bta.data.find.DeviceFindData;

import java.util.List;

public interface DeviceFindCallBack {
    void onSuccess(List<DeviceFindData> list);

    void onFail();
}
