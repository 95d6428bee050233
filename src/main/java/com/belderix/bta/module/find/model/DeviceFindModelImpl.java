/*
 * Implements the device find model by handing scanning to DeviceFindBusiness and binding to
 * DeviceBindBusiness. Each onStartScan replaces business with a new scanner, and the stop methods
 * act on the latest one. Scan results reach the DeviceFindCallBack through an adapter that turns
 * filtered results into onSuccess and a scan timeout into onFail.
 */
package com.belderix.bta.module.find.model;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanCallBack;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.data.DeviceFindCallBack;
import com.belderix.bta.module.find.data.OnBindListener;

import java.util.EnumSet;
import java.util.List;

public class DeviceFindModelImpl implements IDeviceFindModel {
    /**
     * Null until the first onStartScan; while it is null the stop methods do nothing.
     */
    DeviceFindBusiness business;

    @Override
    public void onStartScan(Context context,final DeviceFindCallBack callBack) {
        business = new DeviceFindBusiness(true);
        business.setScanCallBack(new ScanCallBack() {
            @Override
            public void onScanFilterSuccess(List<DeviceFindData> data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onDeviceTimeOut() {
                callBack.onFail();
            }
        });
        business.startDeviceScanTimer(context);
    }

    @Override
    public void onStartScan(Context context, EnumSet<DiscoveryType> discoveryTypes, final DeviceFindCallBack callBack) {
        business = new DeviceFindBusiness(true);
        business.setScanCallBack(new ScanCallBack() {
            @Override
            public void onScanFilterSuccess(List<DeviceFindData> data) {
                callBack.onSuccess(data);
            }

            @Override
            public void onDeviceTimeOut() {
                callBack.onFail();
            }
        });
        // Unlike the other onStartScan, which only starts the timeout, this also starts discovery
        // of the given types.
        business.startDeviceScanTimer(context,discoveryTypes);
    }

    @Override
    public void onStopScan(Context context) {
        if (business != null) {
            business.stopScan(context);
        }
    }

    @Override
    public void onStopBtScan(Context context) {
        if (business != null) {
            business.stopBtScan(context);
        }
    }

    @Override
    public void filterScanProduct(String pk, String item, ScanQRCodeCallBack callBack) {
        // A static call, so it works whether or not a scan has been started.
        DeviceFindBusiness.onScanProductInfo(pk, item, callBack);
    }

    @Override
    public void onDistributionOrBind(DeviceFindData deviceFindData,OnBindListener bindListener) {
        // A new DeviceBindBusiness per call keeps each bind's tracking state separate from the
        // others.
        DeviceBindBusiness bindBusiness = new DeviceBindBusiness();
        bindBusiness.setUserBindDevice(deviceFindData,bindListener);
    }

}
