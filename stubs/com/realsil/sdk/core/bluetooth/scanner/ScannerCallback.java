/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth.scanner) ScannerCallback: scan
 * events; every method does nothing unless overridden.
 */
package com.realsil.sdk.core.bluetooth.scanner;

public class ScannerCallback {
    public void onNewDevice(ExtendedBluetoothDevice device) {
    }

    public void onScanStateChanged(int state) {
    }

    public void onAutoScanTrigger() {
    }
}
