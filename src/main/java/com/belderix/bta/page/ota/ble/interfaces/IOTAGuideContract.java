/*
 * Pairs a view and a presenter for the guide: the presenter fetches it for a device, and the view
 * shows loading, then an error or the guide with its AwssInfo.
 */
package com.belderix.bta.page.ota.ble.interfaces;

import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.data.find.AwssInfo;

/**
 * The setup guide of an offline upgrade.
 */
public interface IOTAGuideContract {
    interface view {
        void showLoading();

        void hideLoad();

        void showError();

        void showGuide(AwssInfo info);
    }

    interface present {
        void getGuideInfo(OTADeviceSimpleInfo device);
    }
}
