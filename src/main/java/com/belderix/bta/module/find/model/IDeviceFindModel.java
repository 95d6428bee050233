/*
 * Declares the find model's operations: starting a scan with or without chosen discovery types,
 * stopping all scanning or only Bluetooth, checking a scanned product key, and binding a found
 * device. Results come back through the supplied callbacks.
 */
package com.belderix.bta.module.find.model;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.data.DeviceFindCallBack;
import com.belderix.bta.module.find.data.OnBindListener;

import java.util.EnumSet;

public interface IDeviceFindModel {
    void onStartScan(Context context,DeviceFindCallBack callBack);
    void onStartScan(Context context, EnumSet<DiscoveryType> discoveryTypes, DeviceFindCallBack callBack);
    void onStopScan(Context context);
    void onStopBtScan(Context context);
    void filterScanProduct(String pk, String item, ScanQRCodeCallBack callBack);
    void onDistributionOrBind(DeviceFindData deviceFindData, OnBindListener bindListener);
}
