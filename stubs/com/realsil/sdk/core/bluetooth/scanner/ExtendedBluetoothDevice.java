/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth.scanner) ExtendedBluetoothDevice:
 * a scanned device with its name, RSSI and bond state; equal when the addresses match.
 */
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;
    private final String name;
    private final int rssi;
    private final boolean bonded;

    public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean bonded) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.bonded = bonded;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isBonded() {
        return bonded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedBluetoothDevice && getAddress().equals(((ExtendedBluetoothDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        return "ExtendedBluetoothDevice{" + getAddress() + ", name=" + name + ", rssi=" + rssi + "}";
    }
}
