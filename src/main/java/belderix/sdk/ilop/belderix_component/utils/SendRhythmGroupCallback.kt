/*
 * Sends an unacknowledged vendor message carrying one attribute to a given mesh address, using the
 * app key named first in the result list.
 */
package belderix.sdk.ilop.belderix_component.utils

import no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageUnacked
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil

internal class SendRhythmGroupCallback(
    private val attrType: String,
    private val attrValue: String,
    private val meshAddress:Int) : ArrayStringCallback {

    override fun onResult(result: ArrayList<String>) {
        var appMsg:String
        // A four-character type has its two bytes swapped: type "0102" with value "FF" gives
        // "0201FF", and then the transaction ID byte is prefixed in hex.
        if (attrType.length == 4) {
            // swap the two bytes of the attribute type
            val headType = attrType.substring(2)
            val endType = attrType.substring(0, 2)
            appMsg =
            headType + endType + attrValue
        } else {
            appMsg = attrType + attrValue
        }
        appMsg = ByteUtil.bytesToHexString(byteArrayOf(MeshHelper.generateTid().toByte())) + appMsg

        // Without a matching app key nothing is sent; an empty result list throws at result[0].
        val appKey = MeshHelper.getAppkeyByKeyName(result[0])
        var vendormessage: VendorModelMessageUnacked? = null
        if (appKey != null) {
            vendormessage = VendorModelMessageUnacked(
                appKey,
                0x09220000,
                0x922,
                0x12,
                ByteUtil.hexStringToBytes(appMsg)
            )
        }
        if (vendormessage != null) {
            MeshHelper.sendMessage("", meshAddress, vendormessage, null)
        }
    }
}
