/*
 * Contract the presenter uses to load root and second-level categories and to resolve a scanned
 * product key and device name; results arrive through the given callbacks.
 */
package com.belderix.bta.module.manual.model;

import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.module.manual.data.ManualRightDataCallBack;
import com.belderix.bta.module.manual.data.ManualRootDataCallBack;

public interface IDeviceManualModel {

    void initRootList(ManualRootDataCallBack callBack);

    void initRightList(long superId, ManualRightDataCallBack callBack);

    void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callBack);

}
