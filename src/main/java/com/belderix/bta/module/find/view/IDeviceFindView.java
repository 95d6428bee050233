/*
 * Callbacks a presenter uses to drive a device-find screen: setup steps, lists of discovered
 * devices, search timeout, bind success or failure with code and message, and QR scan outcomes.
 */
package com.belderix.bta.module.find.view;

import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.base.DeviceBaseView;

import java.util.List;

public interface IDeviceFindView extends DeviceBaseView {

    void initView();

    void initAdapter();

    void initData();

    void onDeviceFindSuccess(List<DeviceFindData> dataList);

    void onDeviceSearchTimeOut();

    void onBindSuccess(String iotId, String productKey, String deviceName, String productType, String pageRouterUrl);

    void onBindFailed(String code, String msg);

    void onScan(DistributionData distributionData);

    void onScanFail(String qrCode);
}
