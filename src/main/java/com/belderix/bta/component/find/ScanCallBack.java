/*
 * Receives scan results from DeviceFindBusiness on the main thread: filtered device batches, or a
 * timeout when none passed.
 */
package com.belderix.bta.component.find;

import com.belderix.bta.data.find.DeviceFindData;

import java.util.List;

public interface ScanCallBack {
    /**
     * 超时返回
     */
    void onDeviceTimeOut();

    /**
     * 获取筛选后的设备
     * @param deviceFindData
     */
    void onScanFilterSuccess(List<DeviceFindData> deviceFindData);
}
