/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth.scanner) ScannerPresenter: the
 * scanner reports scanning (state 2) for the scan period and then idle (state 0); no radio is
 * used, so no device is ever found and the paired list is empty.
 */
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ScannerPresenter {
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 2;

    private final ScannerParams params;
    private final ScannerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopRunnable = () -> scanDevice(false);
    private boolean scanning;

    public ScannerPresenter(Context context, ScannerParams params, ScannerCallback callback) {
        this.params = params != null ? params : new ScannerParams(0);
        this.callback = callback;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothSupported() {
        return getBluetoothAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void init() {
    }

    public ArrayList<ExtendedBluetoothDevice> getPairedDevices() {
        return new ArrayList<>();
    }

    public void scanDevice(boolean enable) {
        handler.removeCallbacks(stopRunnable);
        if (enable) {
            scanning = true;
            notifyState(STATE_SCANNING);
            handler.postDelayed(stopRunnable, params.getScanPeriod());
        } else if (scanning) {
            scanning = false;
            notifyState(STATE_IDLE);
        }
    }

    private void notifyState(int state) {
        if (callback != null) {
            callback.onScanStateChanged(state);
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(stopRunnable);
        scanning = false;
    }
}
