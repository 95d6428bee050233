package com.belderix.bta.page.ota.ble.interfaces;

/**
 * After an offline upgrade: the product is looked up before the device is connected again.
 */
public interface IOTUpdateSuccessContract {
    interface view {
        void showLoading();

        void hideLoading();

        void startConnectNetWork();
    }

    interface present {
        void getProductInfo(String pk, String dn);
    }
}
