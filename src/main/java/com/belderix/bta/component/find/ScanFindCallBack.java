/*
 * Reports one cloud filter request's outcome: the matched records, or a failure message that may
 * be empty.
 */
package com.belderix.bta.component.find;

import com.belderix.bta.data.find.DeviceFindData;

import java.util.List;

/**
 * 扫描设备过滤结果接口
 */
public interface ScanFindCallBack {
    void onScanFilterSuccess(List<DeviceFindData> deviceFindData);
    void onScanFilterFail(String msg);
}
