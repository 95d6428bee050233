/*
 * Pairs a view that shows or hides loading and displays one OTA update with a presenter that
 * requests update info for a device.
 */
package com.belderix.bta.page.deviceadd.qrcode.interfaces;

import com.belderix.bta.bean.OTADeviceSimpleInfo;

public interface IDiagnosticContract {

    interface View {
        void showLoading();

        void hideLoading();

        void showOtaUpdate(OTADeviceSimpleInfo otaDeviceSimpleInfo);

    }

    interface Presenter {
        void getOtaUpdateInfo(final String pk, final String deviceName, final boolean supperOffline, final String otaVertsion, final String deviceSSID);
    }

}
