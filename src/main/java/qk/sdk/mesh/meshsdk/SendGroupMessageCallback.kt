/*
 * Once application key names arrive, builds an unacknowledged vendor message and sends it to a
 * group several times. The first key name selects the app key, the payload is a fresh TID byte
 * followed by the given hex, and the opcode string is parsed as hex. If a source node UUID is
 * given and that node is found, its unicast address is set as the message source.
 */
package qk.sdk.mesh.meshsdk

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageUnacked

import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil

class SendGroupMessageCallback(private val hex:String, private val opcode:String, private val srcUUID:String?,private val sendCount:Int,private val groupAdd:Int):ArrayStringCallback {
    override fun onResult(result:ArrayList<String>) {
        // payload is the TID byte followed by the given hex parameters
        val accessBytes =
            ByteUtil.bytesToHexString(byteArrayOf(MeshHelper.generateTid().toByte()))
        val all: String = accessBytes + hex
        // Only the first key name is used; if no app key matches it, no message is built and
        // nothing is sent.
        val appkey = MeshHelper.getAppkeyByKeyName(result[0])
        var unack:VendorModelMessageUnacked? = null
        appkey?.let {
            // vendor model id and company id
            unack =  VendorModelMessageUnacked(
                it, 153223168,2338,opcode.toInt(16), ByteUtil.hexStringToBytes(all))
        }
        unack?.let {um ->
            if (null != srcUUID) {
                val srcNode = MeshHelper.getProvisionedNodeByUUID(srcUUID)
                if (null != srcNode){
                    um.setSrcAddrByBelderix(srcNode.unicastAddress)
                }
            }
            // unacknowledged message is repeated sendCount times, 200 ms apart
            GlobalScope.async {
                // With sendCount 3, the same message, carrying the same TID, goes out at about 0,
                // 200 and 400 ms; zero or a negative count sends nothing.
                for(index in 0 until sendCount){
                    MeshHelper.sendMessage(
                        "",
                        groupAdd,
                        um,
                        null
                    )
                    delay(200)
                }
            }
        }
    }

}
