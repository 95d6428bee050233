/*
 * Wraps one BLE scan result: the constructor takes the device, advertised name and RSSI from the
 * ScanResult, and setters let later scans refresh the name, RSSI, beacon and UUID. The two matches
 * methods decide whether a new ScanResult is this same device, either by Bluetooth address or by
 * equal beacon bytes.
 */
package qk.sdk.mesh.meshsdk.bean;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import no.nordicsemi.android.meshprovisioner.MeshBeacon;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A scanned mesh device: the Bluetooth device with its latest name, RSSI and mesh beacon, and the
 * device UUID once the beacon has been read.
 */
public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;
    private final ScanResult scanResult;
    private String name;
    private int rssi;
    private MeshBeacon beacon;
    /**
     * Stays null until setUuid is called; neither constructor sets it.
     */
    private String uuid;

    public ExtendedBluetoothDevice(final ScanResult scanResult) {
        // Without a beacon, only the address form of matches can succeed.
        this(scanResult, null);
    }

    public ExtendedBluetoothDevice(final ScanResult scanResult, final MeshBeacon beacon) {
        this.scanResult = scanResult;
        this.device = scanResult.getDevice();
        // With no scan record, the name starts as null.
        this.name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        this.rssi = scanResult.getRssi();
        this.beacon = beacon;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(final int rssi) {
        this.rssi = rssi;
    }

    public MeshBeacon getBeacon() {
        return beacon;
    }

    public void setBeacon(final MeshBeacon beacon) {
        this.beacon = beacon;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public boolean matches(final ScanResult scanResult) {
        // Compares the MAC address strings exactly, so the same device seen again matches whatever
        // its name or RSSI.
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }

    /**
     * The same address, or the same beacon seen from another address.
     */
    public boolean matches(final ScanResult scanResult, final MeshBeacon beacon) {
        // Beacons compare by their byte contents; if either beacon is null, only the address
        // counts.
        return matches(scanResult) || (this.beacon != null && beacon != null
                && Arrays.equals(this.beacon.getBeaconData(), beacon.getBeaconData()));
    }
}
