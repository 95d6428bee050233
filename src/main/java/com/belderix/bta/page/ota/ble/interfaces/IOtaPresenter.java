package com.belderix.bta.page.ota.ble.interfaces;

import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.handler.OTAListActivityHandler;

import java.util.List;

/**
 * Loads the devices of the OTA list: the own-server upgrades and the offline devices.
 */
public interface IOtaPresenter {
    List<OTADeviceSimpleInfo> getOtaOffLineList();

    void getOtaList(OTAListActivityHandler handler);

    void getOwnOtaList(OTAListActivityHandler handler);
}
