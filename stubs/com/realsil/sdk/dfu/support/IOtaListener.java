/*
 * Stand-in for the Realtek DFU support library (com.realsil.sdk.dfu.support) IOtaListener: the steps
 * an OTA screen implements.
 */
package com.realsil.sdk.dfu.support;

import android.bluetooth.BluetoothDevice;

public interface IOtaListener {
    void initialize();

    void connectRemoteDevice(BluetoothDevice device, boolean isSecureConnectable);

    void startOtaProcess();

    void onPendingActiveImage();
}
