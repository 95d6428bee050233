/*
 * Collects BLE scan results into a list of ExtendedBluetoothDevice entries and publishes the
 * holder itself as its LiveData value, so observers read the list and the changed position from
 * one object. Each discovery either appends a new device or refreshes the matching entry in place,
 * then posts. startScanning empties the list first. updatedDeviceIndex gives the position of a
 * refreshed entry, or null after an append or a reset.
 */
package qk.sdk.mesh.meshsdk.bean.scan

import androidx.lifecycle.LiveData

import java.util.ArrayList

import no.nordicsemi.android.meshprovisioner.MeshBeacon
import no.nordicsemi.android.meshprovisioner.UnprovisionedBeacon
import no.nordicsemi.android.support.v18.scanner.ScanResult

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.util.LogUtil

/**
 * 扫描结果
 */
class ScannerLiveData : LiveData<ScannerLiveData>() {
    val devices: ArrayList<ExtendedBluetoothDevice> = ArrayList()

    // 读取后即清空
    var updatedDeviceIndex: Int? = null
        private set
        get() {
            // A second read returns null, so only the first reader after a post sees the index.
            val index = field
            field = null
            return index
        }

    val isEmpty: Boolean
        get() = devices.isEmpty()

    internal fun deviceDiscovered(result: ScanResult): ScannerLiveData {
        val existingDevice: ExtendedBluetoothDevice
        val index = indexOf(result)
        if (index == -1) {
            existingDevice = ExtendedBluetoothDevice(result)
            devices.add(existingDevice)
            updatedDeviceIndex = null
        } else {
            existingDevice = devices[index]
            updatedDeviceIndex = index
        }

        //Adding some extra information to extended device here.
        existingDevice.rssi = result.rssi
        // Throws NullPointerException when the result carries no scan record, whereas the beacon
        // overload stores a null name instead.
        existingDevice.name = result.scanRecord!!.deviceName
        // postValue delivers on the main thread later, so several quick discoveries may reach
        // observers as one update carrying only the last index.
        postValue(this)
        return this
    }


    /**
     * Matching also takes the beacon into account, and the beacon is always written onto the
     * entry, replacing any earlier one even when it is null.
     */
    internal fun deviceDiscovered(
        result: ScanResult,
        beacon: MeshBeacon?
    ): ScannerLiveData {
        val existingDevice: ExtendedBluetoothDevice
        val index = indexOf(result, beacon)
        LogUtil.d(
            "ScannerLiveData",
            "beacon is UnprovisionedBeacon:" + (beacon is UnprovisionedBeacon) + "，index：" + index
        )

        if (index == -1) {
            existingDevice = ExtendedBluetoothDevice(result, beacon)
            devices.add(existingDevice)
            updatedDeviceIndex = null
        } else {
            existingDevice = devices[index]
            updatedDeviceIndex = index
        }

        //Adding some extra information to extended device here.
        existingDevice.rssi = result.rssi
        existingDevice.name = result.scanRecord?.deviceName
        existingDevice.beacon = beacon
        postValue(this)
        LogUtil.d("ScannerLiveData", "postValue")
        return this
    }

    /**
     * Linear search returning the first matching position, or -1; with devices [A, B] and a result
     * matching B it returns 1.
     */
    private fun indexOf(result: ScanResult): Int {
        var i = 0
        for (device in devices) {
            if (device.matches(result)) {
                return i
            }
            i++
        }
        return -1
    }

    private fun indexOf(result: ScanResult, beacon: MeshBeacon?): Int {
        var i = 0
        for (device in devices) {
            if (device.matches(result, beacon)) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * The posted empty list tells observers the previous results are gone; updatedDeviceIndex is
     * reset to null.
     */
    internal fun startScanning() {
        // Indices handed out before this call no longer point at the same devices.
        devices.clear()
        updatedDeviceIndex = null
        postValue(this)
    }
}
