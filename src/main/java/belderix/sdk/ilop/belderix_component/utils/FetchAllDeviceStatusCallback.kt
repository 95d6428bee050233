/*
 * Given key names, builds an unacknowledged vendor message from a fresh transaction ID and a fixed
 * payload, then sends it to address 0xD002.
 */
package belderix.sdk.ilop.belderix_component.utils

import no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageUnacked
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil

internal class FetchAllDeviceStatusCallback : ArrayStringCallback {
    override fun onResult(result: ArrayList<String>) {
        var appMsg = ByteUtil.bytesToHexString(byteArrayOf(MeshHelper.generateTid().toByte())) + "01000101" + "00"
        // Uses the first key name only, so an empty list throws; if no app key matches, nothing is
        // sent.
        val appKey = MeshHelper.getAppkeyByKeyName(result[0])
        val vendormessage = appKey?.let {
            VendorModelMessageUnacked(
                it,
                0x09220000,
                0x922,
                Integer.valueOf("15", 16),
                ByteUtil.hexStringToBytes(appMsg)
            )
        }
        vendormessage?.let { MeshHelper.sendMessage(null, 0xD002, it, null) }
    }
}
