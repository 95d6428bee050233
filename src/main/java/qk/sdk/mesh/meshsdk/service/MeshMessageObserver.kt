/*
 * Sends mesh PDUs and routes incoming mesh messages to pending callbacks, decoding vendor payloads
 * into key/value maps. Outgoing messages go straight to the manager's API. Incoming messages come
 * from the manager's live data through a lifecycle-bound observer. Config status replies are
 * handed to callbacks stored in MeshHandler under fixed keys. Vendor replies are parsed and sent
 * to a callback keyed by sequence byte and node uuid, or to the global downstream callback, after
 * which the pending runnable for that key is removed.
 */
package qk.sdk.mesh.meshsdk.service

import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import no.nordicsemi.android.meshprovisioner.transport.ConfigAppKeyStatus
import no.nordicsemi.android.meshprovisioner.transport.ConfigCompositionDataStatus
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageStatus

import qk.sdk.mesh.meshsdk.MeshHandler
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.MeshCallback
import qk.sdk.mesh.meshsdk.callback.mesh.IMeshMessage
import qk.sdk.mesh.meshsdk.mesh.NrfMeshManager
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

class MeshMessageObserver(private val mNrfMeshManager: NrfMeshManager) : IMeshMessage {

    private val  TAG = "MeshMessageObserver"

    /**
     * Hands the destination and message to createMeshPdu unchanged, with no local checks.
     */
    override fun sendMeshPdu(dst: Int, message: MeshMessage?) {
        LogUtil.d(TAG, "sendMeshPdu")
        mNrfMeshManager.meshManagerApi.createMeshPdu(dst, message)
    }

    /**
     * 收数据
     */
    override fun observeReceiverMsg(lifecycleOwner: LifecycleOwner) {
        //mesh消息处理
        mNrfMeshManager.getMeshMessageLiveData().observe(lifecycleOwner, object : Observer<MeshMessage?> {
            // Runs for each live-data emission while the owner is active; null emissions are
            // dropped.
            override fun onChanged(message: MeshMessage?) {
                if (message == null) {
                    return
                } else {
                    LogUtil.d(TAG, """===>-mesh- meshMessageLiveDataResult:
                        |$message""".trimMargin());
                }

                if (message is VendorModelMessageStatus) {
                    val vendorModelMessageStatus = message
                    // The opcodes are parsed from hex strings, so only 0x13 and 0x14 are decoded;
                    // other vendor opcodes are only logged.
                    if (vendorModelMessageStatus.getOpCode() == Integer.valueOf("13",16) || vendorModelMessageStatus.getOpCode() == Integer.valueOf("14",16)) {
                        decodeMessageAndFeedBack(vendorModelMessageStatus)
                    }
                }
                //添加应用key成功
                if (message is ConfigAppKeyStatus && message?.getOpCode() == 0x8003) {
                    // The callback may already have been removed, so a missing entry is only
                    // logged and the reply is dropped.
                    if (MeshHandler.getCallback("8003") != null) {
                        var callback = MeshHandler.getCallback("8003") as MeshCallback
                        callback.onReceive(message)
                    } else {
                        Log.d(TAG, "===>-mesh- 收到VENDOR_MSG_ADD_APP_KEY,但是回调的map已经被清空，可能发生了超时");
                    }
                }
                // 获取composition数据的回调
                if (message is ConfigCompositionDataStatus && message?.getOpCode() == 2) {
                    // Works like the app-key branch above, using the "02" key instead.
                    if (MeshHandler.getCallback("02") != null) {
                        var callback = MeshHandler.getCallback("02") as MeshCallback
                        callback.onReceive(message)
                    } else {
                        Log.d(TAG, "===>-mesh- 收到VENDOR_MSG_GET_COMPOSITION_DATA,但是回调的map已经被清空，可能发生了超时");
                    }
                }
            }
        })
    }

    /**
     * Byte 0 of the payload is combined with the node uuid to form the callback key. The rest is a
     * run of attributes, each made of a two-byte type and a value whose length comes from
     * meshMessageConfigMap.
     */
    fun decodeMessageAndFeedBack(message: VendorModelMessageStatus) {
        val meshNetwork = MeshHelper.getMeshNetwork()

        val node = meshNetwork?.getNode(message.src)

        val uuid = node?.uuid?.uppercase()
        Log.d(
            TAG,
            "===>-mesh- 收到数据,src->${message.src},des->${message.dst},uuid->${uuid}"
        )
        // The source must be a known node, because the uuid is needed for the key and the map.
        if (uuid == null) return
        val parameter = message.parameter

        val parameterHex = ByteUtil.bytesToHexString(parameter)
        Log.d(TAG, "===>-mesh- 收到数据parameterHex->${parameterHex}")

        // With fewer than two bytes, no callback is fired and the pending runnable stays
        // registered.
        if (parameter.isEmpty() || parameter.size < 2) return
        var attrType1 = ""
        // The leading attribute type is read only when bytes 1 and 2 both exist; otherwise it
        // stays empty and the generic loop is used.
        if (parameter.size > 2) {
            attrType1 = attrTypeDecode(parameter[2], parameter[1])
        }
        val sumHex = ByteUtil.byteToHexString(parameter[0])

        val primaryKey = MeshHelper.generatePrimaryKey(sumHex, uuid)
        val valuesSeries = MeshHandler.getCallback(primaryKey)
        // 解析数据
        val map = HashMap<String, Any>()
        // 一些底层的默认属性
        map["uuid"] = uuid
        // Drops the first two hex characters, so "hex" leaves out the leading sequence byte.
        map["hex"] = parameterHex.substring(2)
        map["code"] = MeshConstants.ConnectState.COMMON_SUCCESS.getCode()
        when(attrType1) { //设备主要信息
        "0003" -> {
            decodeDevicePrimaryInfoAndFeedback(parameter, map)
        }
            else -> {
                var attrTypeState = 1
                // attrTypeState points at the first byte of the current type. For example, with
                // payload [s, 0x05, 0x00, a, b] and a configured length of 2, the value is a and b
                // at indexes 3 and 4. The pointer then moves to 1+2+2 = 5 and the loop ends.
                while (attrTypeState + 1 < parameter.size && parameter.size > 2) {
                    var attrType = attrTypeDecode(parameter[attrTypeState + 1], parameter[attrTypeState])
                    //字节长度
                    var MeshMessageConfigMap = MeshHelper.meshMessageConfigMap;
                    val integer = MeshMessageConfigMap[attrType]

                    // attrLength为空或者为0，没必要继续往下走了
                    if (integer == null || integer == 0) {
                        LogUtil.w(TAG, "===>attrYpe->${attrType},字节长度配置空");
                        break
                    }

                    // 剩余数据不足以容纳该属性值
                    if (integer < 0 || integer > parameter.size - 2 - attrTypeState) {
                        LogUtil.w(TAG, "===>attrYpe->${attrType},数据长度不足");
                        break
                    }

                    //提取数据
                    integer?.let {
                        val ary = ByteArray(it)
                        for (i in 0 until it) {
                            ary[i] = parameter[2 + attrTypeState + i]
                        }
                        // 把属性值转成16进制字符串
                        val attrHex = ByteUtil.bytesToHexString(ary)
                        map[attrType] = attrHex
                    }

                    // 一条属性解析玩把指针向后移动
                    attrTypeState += 2 + (integer ?: 0)
                }
            }
        }

        LogUtil.d(TAG, "===>根据attrType解析得到map数据->${map}")
        // A MapCallback registered under the key gets the map. Any other or missing entry sends it
        // to the global downstream callback instead.
        if (valuesSeries is MapCallback) {
            valuesSeries.onResult(map)
        } else {
            MeshHelper.mDownStreamCallback?.onCommand(map)
        }

        when (attrType1) {
            "0013" -> {
                // For attribute 0013, the runnable is removed only when its value is "01";
                // otherwise it stays pending.
                if ("01" == map["0013"]) {
                    MeshHandler.removeRunnable(primaryKey)
                }
            }
            else -> {
                // 把这个对应的回调remove掉
                MeshHandler.removeRunnable(primaryKey)
            }
        }
    }

    /**
     * The first argument becomes the high byte, with bit 7 cleared through setSpecifiedBitTo0.
     * Callers pass the later payload byte first.
     */
    private fun attrTypeDecode(byte1: Byte, byte2: Byte):String {
        val attrType =
            byteArrayOf(ByteUtil.setSpecifiedBitTo0(byte1, 7), byte2)
        return ByteUtil.bytesToHexString(attrType)
    }

    /**
     * 解析设备的产品信息
     */
    private fun decodeDevicePrimaryInfoAndFeedback(parameter: ByteArray, map: HashMap<String, Any>) {
        // Payloads under 40 bytes add nothing to the map. Otherwise, the text from index 3 is
        // split at 0x20 bytes, and the first five fields fill pk, ps, dn, ds and pid in order. Any
        // later fields are ignored.
        if (parameter.size >= 40) {
            var blank = 3
            var located = 0
            var product_key = ""
            var product_secret = ""
            var device_name = ""
            var device_secret = ""
            var product_id = ""
            var range = 3 until parameter.size
            for (index in range) {
                //0x20
                if (parameter[index] == 32.toByte() || index == parameter.size - 1) {
                    // At the last byte with no trailing space, the field includes that byte. Two
                    // spaces in a row give an empty field.
                    val len = if (parameter[index] == 32.toByte()) index - blank else index + 1 - blank
                    val subAry = ByteArray(len)
                    System.arraycopy(parameter, blank, subAry, 0, len)
                    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                    val s = String(subAry)
                    when (located) {
                        0 -> {
                            product_key = s
                            map["pk"] = product_key
                        }
                        1 -> {
                            product_secret = s
                            map["ps"] = product_secret
                        }
                        2 -> {
                            device_name = s
                            map["dn"] = device_name
                        }
                        3 -> {
                            device_secret = s
                            map["ds"] = device_secret
                        }
                        4 -> {
                            product_id = s
                            map["pid"] = product_id
                        }
                    }
                    located += 1
                    // The next field starts just after the separator.
                    blank = index + 1
                }
            }
        }
    }
}
