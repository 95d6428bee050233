/*
 * Contract for the device-list model: fetching a device list by keyword, filtering a scanned
 * product key and device name, and binding a found device, each answering through a callback.
 */
package com.belderix.bta.module.device.model;

import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.device.data.DeviceDataCallBack;
import com.belderix.bta.module.find.data.OnBindListener;

public interface IDeviceListModel {
    public void getDeviceList(String keyWords, DeviceDataCallBack callBack);

    public void filterScanProduct(String productKey, String devName,  ScanQRCodeCallBack callBack);

    public void onDistributionOrBind(DeviceFindData deviceFindData, OnBindListener bindListener);
}
