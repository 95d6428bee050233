/*
 * Turns each mesh scan batch into a list of maps with the keys mac, uuid, rssi and name, and hands
 * that list to the result callback. Each device is also cached in
 * MeshSDK.mExtendedBluetoothDeviceMap under its uppercase UUID, and scan errors are passed on only
 * as their numeric code.
 */
package belderix.sdk.ilop.belderix_component.utils

import no.nordicsemi.android.meshprovisioner.UnprovisionedBeacon
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MxMeshUtil

internal class MeshScanCallback(
    private val scanResultCallback: ArrayMapCallback,
    private val errCallback: IntCallback
) : ScanCallback {
    override fun onScanResult(
        devices: List<ExtendedBluetoothDevice>,
        updatedIndex: Int?
    ) {
        val devicesList = ArrayList<HashMap<String, Any>>()
        devices.forEach { device ->
            LogUtil.d(MeshSDK.TAG, "scan result:${device.address}")
            // Devices without a beacon are logged but left out of both the list and the cache.
            device.beacon?.let {
                val uuid = UnprovisionedBeacon(it.beaconData).uuid.toString().uppercase()
                val map = HashMap<String, Any>()
                val mac = MxMeshUtil.getMacAddressIdByUUID(uuid)
                map["mac"] = mac
                map["uuid"] = uuid
                map["rssi"] = device.rssi?.toInt() ?: 0
                map["name"] = device.name ?: ""
                devicesList.add(map)
                // The cache key is the uppercased UUID, so lookups must use the same case as the
                // reported uuid.
                MeshSDK.mExtendedBluetoothDeviceMap[uuid] = device
            }
        }
        // This is called once per scan batch, even when no device had a beacon and the list is
        // empty.
        scanResultCallback.onResult(devicesList)
    }

    override fun onError(msg: CallbackMsg) {
        errCallback.onResultMsg(msg.code)
    }
}
