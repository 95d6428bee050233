/*
 * Pairs a view and a presenter for downloading an offline device's firmware: the presenter starts
 * it and fetches its guide, and the view reports start, success or failure.
 */
package com.belderix.bta.page.ota.ble.interfaces;

import com.belderix.bta.bean.OTADeviceSimpleInfo;

/**
 * Download of an offline device's firmware.
 */
public interface IOTADownContract {
    interface view {
        void startDown();

        void downSuccess();

        void downFail();
    }

    interface present {
        void startDown(OTADeviceSimpleInfo device);

        void getGuideInfo(OTADeviceSimpleInfo device);
    }
}
