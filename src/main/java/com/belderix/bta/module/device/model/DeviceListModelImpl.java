/*
 * Model that hands each device-list operation straight to a helper and keeps no state of its own.
 * List and supported-list requests go to NetBusiness, scan filtering goes to DeviceFindBusiness,
 * and binding goes to a new DeviceBindBusiness for each call. Callbacks pass through unchanged, so
 * results arrive however those helpers deliver them.
 */
package com.belderix.bta.module.device.model;

import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.NetBusiness;
import com.belderix.bta.module.device.data.DeviceDataCallBack;
import com.belderix.bta.module.find.data.OnBindListener;
import com.belderix.bta.module.find.model.DeviceBindBusiness;

public class DeviceListModelImpl implements IDeviceListModel {

    @Override
    public void getDeviceList(String productKey, DeviceDataCallBack callBack) {
        NetBusiness.requestProductList(productKey, 1, 1000, callBack);
    }

    @Override
    public void filterScanProduct(String productKey, String devName, ScanQRCodeCallBack callBack) {
        DeviceFindBusiness.onScanProductInfo(productKey, devName, callBack);
    }

    @Override
    public void onDistributionOrBind(DeviceFindData deviceFindData, OnBindListener bindListener) {
        new DeviceBindBusiness().setUserBindDevice(deviceFindData, bindListener);
    }

    /**
     * Not declared in IDeviceListModel, so callers need the concrete type; forceRefresh reaches
     * the server request unchanged.
     */
    public void getSupportDeviceList(Boolean forceRefresh, DeviceDataCallBack callback) {
        NetBusiness.getSupportDeviceListFromSever(forceRefresh, callback);
    }
}
