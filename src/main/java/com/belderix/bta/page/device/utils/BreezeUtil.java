/*
 * Helpers for the runtime permissions and Bluetooth adapter state that Bluetooth features need.
 * Permission checks and requests go through a singleton, while the adapter checks are static and
 * return false when the device has no Bluetooth adapter.
 */
package com.belderix.bta.page.device.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class BreezeUtil {

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and class
     * initialisation guarantees that happens once.
     */
    public static class Singleton {
        private static final BreezeUtil INSTANCE = new BreezeUtil();
    }

    public static BreezeUtil getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Returns true for a null or empty array. Otherwise every permission must pass both the
     * ContextCompat and PermissionChecker checks, and the first failure returns false.
     */
    public boolean checkBreezePer(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void addCheckBreezePer(Activity activity, final String[] permissions, final int requestCode) {
        // The outcome arrives later in the activity's onRequestPermissionsResult, under the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean isEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Returns true if the adapter is already on; otherwise it returns BluetoothAdapter.enable(),
     * which only reports whether switching on has started.
     */
    public static boolean enable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return bluetoothAdapter.enable();
        }
        return true;
    }
}
