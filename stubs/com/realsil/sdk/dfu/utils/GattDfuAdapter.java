/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.utils) GattDfuAdapter: over-the-air update
 * through GATT. No device answers here: a connect attempt ends disconnected and an OTA start
 * reports an error, both on the main thread.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class GattDfuAdapter extends BaseDfuAdapter {
    private static final int ERROR_NOT_CONNECTED = 0x0101;

    public static GattDfuAdapter getInstance(Context context) {
        return new GattDfuAdapter();
    }

    public boolean connectDevice(ConnectParams params) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onStateChanged(STATE_DISCONNECTED);
            }
        });
        return true;
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return null;
    }

    public boolean startOtaProcedure(DfuConfig dfuConfig) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(ERROR_NOT_CONNECTED, 0);
            }
        });
        return false;
    }

    public boolean activeImage(boolean active) {
        return false;
    }
}
