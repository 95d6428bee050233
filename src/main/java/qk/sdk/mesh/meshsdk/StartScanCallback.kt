/*
 * Wraps a scan callback, filling in each device's UUID from its unprovisioned beacon before
 * passing the list on; devices without a beacon keep their existing UUID. Errors are forwarded
 * unchanged, and a null wrapped callback drops both results and errors.
 */
package qk.sdk.mesh.meshsdk

import java.util.Locale

import no.nordicsemi.android.meshprovisioner.UnprovisionedBeacon

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.ScanCallback

class StartScanCallback(private val scanCallback:ScanCallback?):ScanCallback{
    override fun onScanResult(devices: List<ExtendedBluetoothDevice>, updatedIndex:Int?) {
        // Devices are updated in place, so the wrapped callback receives the same list and
        // objects, now with uuid set.
        for (device in devices) {
            val beacon = device.beacon
            if (beacon != null) {
                val unprovisionedBeacon = UnprovisionedBeacon(beacon.getBeaconData())
                var uuid: String = unprovisionedBeacon.getUuid().toString()
                uuid = uuid.uppercase(Locale.ROOT)
                device.uuid = uuid
            }
        }
        scanCallback?.onScanResult(devices,updatedIndex)
    }
    override fun onError(msg: CallbackMsg) {
        scanCallback?.onError(msg)
    }

}
