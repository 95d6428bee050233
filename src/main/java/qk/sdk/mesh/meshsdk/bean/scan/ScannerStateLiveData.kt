package qk.sdk.mesh.meshsdk.bean.scan

import androidx.lifecycle.LiveData

/**
 * Scanner state: whether Bluetooth is on and whether a scan is running. Every change is posted.
 */
class ScannerStateLiveData(bluetoothEnabled: Boolean) : LiveData<ScannerStateLiveData>() {
    var isBluetoothEnabled = bluetoothEnabled
        private set
    var isScanning = false
        private set

    init {
        postValue(this)
    }

    internal fun scanningStarted() {
        isScanning = true
        postValue(this)
    }

    internal fun scanningStopped() {
        isScanning = false
        postValue(this)
    }

    internal fun bluetoothEnabled(enabled: Boolean) {
        isBluetoothEnabled = enabled
        if (!enabled) isScanning = false
        postValue(this)
    }
}
