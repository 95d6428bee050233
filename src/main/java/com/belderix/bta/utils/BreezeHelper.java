/*
 * One shared instance owns a single broadcast receiver, registered on the application object, for
 * Bluetooth and Wi-Fi state changes. The receiver passes each settled on or off state to every
 * listener in a copy-on-write list. The registered flag, checked inside synchronized methods,
 * turns repeated breezeRegister or breezeUnRegister calls into no-ops, so the receiver is
 * registered at most once. breezrIsEnable and openBluetoothBySystem work on the Bluetooth adapter
 * directly and do not depend on the receiver.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the Bluetooth (Breeze) and Wi-Fi switches and tells every registered listener when one
 * is turned on or off. The receiver runs between breezeRegister and breezeUnRegister.
 */
public class BreezeHelper {

    /**
     * The receiver ignores the boolean each callback returns.
     */
    public interface BreezeOrWifiEnableListener {
        boolean isBreezeEnable(boolean enable);

        boolean isWifiEnable(boolean enable);
    }

    private static final BreezeHelper INSTANCE = new BreezeHelper();
    /**
     * Copy-on-write iteration walks a snapshot, so listeners added or removed during a broadcast,
     * even from inside a callback, do not disturb the loop in progress.
     */
    private final List<BreezeOrWifiEnableListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside the synchronized register and unregister methods.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as turning on or turning off are dropped, so listeners
                // hear only the final on or off, once per switch.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (BreezeOrWifiEnableListener listener : listeners) {
                        listener.isBreezeEnable(state == BluetoothAdapter.STATE_ON);
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A broadcast without the extra reads as WIFI_STATE_UNKNOWN, which matches neither
                // branch, so no listener is called.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    for (BreezeOrWifiEnableListener listener : listeners) {
                        listener.isWifiEnable(state == WifiManager.WIFI_STATE_ENABLED);
                    }
                }
            }
        }
    };

    public static BreezeHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void breezeRegister() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application object rather than an activity, so events keep arriving
        // after any page closes, until breezeUnRegister is called.
        AApplication.getInstance().registerReceiver(receiver, filter);
        registered = true;
    }

    public synchronized void breezeUnRegister() {
        if (!registered) {
            return;
        }
        AApplication.getInstance().unregisterReceiver(receiver);
        registered = false;
    }

    public void addBreezeOrWifiEnableListener(BreezeOrWifiEnableListener listener) {
        // The contains check keeps each listener in the list only once, so a repeated add does not
        // make it hear every change twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BreezeOrWifiEnableListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Whether the phone has Bluetooth and it is switched on.
     */
    public boolean breezrIsEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the system to switch Bluetooth on.
     */
    public void openBluetoothBySystem(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
