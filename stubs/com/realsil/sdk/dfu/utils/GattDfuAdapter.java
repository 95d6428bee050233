/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.utils) GattDfuAdapter: over-the-air update
 * through GATT. The devices that answer are the local cloud's devices (localcloud.LocalCloud) that
 * are online and whose "mac" is the address asked for: the connection succeeds and an OTA start
 * sends the image file (transfer started 524, then done 258). Any other address ends disconnected
 * and an OTA start without a connected device reports an error. Callbacks run on the main thread.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.File;

import localcloud.LocalCloud;

public class GattDfuAdapter extends BaseDfuAdapter {
    private static final int ERROR_NOT_CONNECTED = 0x0101;
    private static final int STATE_TRANSFER_STARTED = 524;
    private static final int STATE_OTA_DONE = 258;

    public static GattDfuAdapter getInstance(Context context) {
        return new GattDfuAdapter();
    }

    private OtaDeviceInfo otaDeviceInfo;

    public boolean connectDevice(ConnectParams params) {
        otaDeviceInfo = isDeviceInRange(params.getAddress()) ? new OtaDeviceInfo() : null;
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onStateChanged(otaDeviceInfo != null ? STATE_CONNECTED : STATE_DISCONNECTED);
            }
        });
        return true;
    }

    private static boolean isDeviceInRange(String address) {
        String mac = address == null ? "" : address.replace(":", "");
        for (JSONObject d : LocalCloud.get().rows("devices")) {
            if (d.getIntValue("status") == 1 && !mac.isEmpty()
                    && mac.equalsIgnoreCase(String.valueOf(d.getString("mac")).replace(":", ""))) {
                return true;
            }
        }
        return false;
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return otaDeviceInfo;
    }

    public boolean startOtaProcedure(DfuConfig dfuConfig) {
        String path = dfuConfig == null ? null : dfuConfig.getFilePath();
        boolean sending = otaDeviceInfo != null && path != null && new File(path).isFile();
        mainHandler.post(() -> {
            if (callback == null) {
                return;
            }
            if (sending) {
                callback.onProcessStateChanged(STATE_TRANSFER_STARTED, null);
                callback.onProcessStateChanged(STATE_OTA_DONE, null);
            } else {
                callback.onError(ERROR_NOT_CONNECTED, 0);
            }
        });
        return sending;
    }

    public boolean activeImage(boolean active) {
        return false;
    }
}
