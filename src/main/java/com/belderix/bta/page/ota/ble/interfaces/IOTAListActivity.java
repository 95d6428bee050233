/*
 * Callbacks the OTA list page offers: toggling the loading indicator and filling the offline
 * device list.
 */
package com.belderix.bta.page.ota.ble.interfaces;

import com.belderix.bta.bean.OTADeviceSimpleInfo;

import java.util.List;

/**
 * The OTA device list page.
 */
public interface IOTAListActivity {
    void showLoading(boolean show);

    void setOtaOfflineList(List<OTADeviceSimpleInfo> list);
}
