/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth.profile)
 * BluetoothInputDeviceManager: no HID profile connection exists here, so no device is a HID device.
 */
package com.realsil.sdk.core.bluetooth.profile;

import android.bluetooth.BluetoothDevice;

public class BluetoothInputDeviceManager {
    public static boolean isHidDevice(BluetoothDevice device) {
        return false;
    }
}
