/*
 * Receives the result of a device search: the found devices, or a failure.
 */
package com.belderix.bta.module.search;

import com.belderix.bta.data.find.DeviceData;

import java.util.List;

public interface SearchCallBack {
    // 获取搜索设备数据成功
    void onSearchSuccess(List<DeviceData> list);

    // 获取搜索设备数据失败
    void onSearchFailed();
}
