/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth) BluetoothHelper: address and
 * device-type formatting and capability checks.
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class BluetoothHelper {
    /** Bytes in the order given, e.g. {0x11, 0x22, ...} gives "11:22:...". */
    public static String formatAddressPositive(byte[] address) {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", address[i]));
        }
        return sb.toString();
    }

    public static String getBluetoothAddress(Context context, BluetoothAdapter adapter) {
        try {
            return adapter != null ? adapter.getAddress() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isBleSupported(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static String parseDeviceType(int type) {
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "DUAL";
            default:
                return "UNKNOWN";
        }
    }
}
