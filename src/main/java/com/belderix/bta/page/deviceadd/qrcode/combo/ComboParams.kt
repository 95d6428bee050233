/*
 * Builds attribute type/value parameters for mesh messages to a combo device and sends a status
 * query through MeshSDK. Outcomes are reported through BindWifiListener. Every member lives in the
 * companion object, so callers use them without an instance. The shared Handler schedules delayed
 * callbacks.
 */
package com.belderix.bta.page.deviceadd.qrcode.combo

import android.os.Handler
import belderix.sdk.ilop.belderix_component.utils.Logs
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil

class ComboParams {
    companion object {

        /**
         * 1000 × 60 = 60000 ms, the delay that bindWifiToCombo waits before calling its listener.
         */
        private const val TIMEOUT_TIME = 1000L * 60

        /**
         * Handler() binds to the Looper of the thread that first initializes ComboParams, so that
         * thread must have one; posted callbacks run on that thread.
         */
        private val mHandler = Handler()

        private const val CONNECTION_ATTR_TYPE = 0x0011

        private const val CONNECTION_ATTR_TYPE_STR = "0011"

        private const val DISCONNECTION_ATTR_TYPE = "0012"

        /**
         * Public status strings for callers to compare against; each is one byte written as two
         * hex digits.
         */
        const val CONNECT_SUCCESS = "01"

        const val CONNECT_FAILED = "02"

        const val CONNECTING = "00"

        private fun getConnectionParams(wifiSSId: String, wifiKey: String): String {
            val ssId = wifiSSId.toByteArray()
            val key = wifiKey.toByteArray()
            val hexValue = createHexStr(listOf(ssId, byteArrayOf(0), key, byteArrayOf(0)))
            Logs.e("attrType = $CONNECTION_ATTR_TYPE_STR hexValue = $hexValue")
            return MeshHelper.combineAttTypeAndAttValue(listOf(CONNECTION_ATTR_TYPE_STR to hexValue))
        }

        /**
         * Returns attribute type "0012" paired with value "00", in the same list-of-pairs shape
         * that getWifiStatus passes to MeshSDK.sendMeshMessage.
         */
        fun getDisconnectionParams(): List<Pair<String, String>> {
            return listOf(DISCONNECTION_ATTR_TYPE to "00")
        }

        /**
         * 获取Combo连接路由器结果
         */
        private fun getConnectionStatus(): List<Pair<String, String?>> {
            // The value is null rather than a payload, so only the attribute type "0013" is
            // supplied.
            return listOf("0013" to null)
        }

        private const val GET_STATUS_ATTR_TYPE = "1300"

        private const val GET_STATUS_ATTR_VALUE = "uint8_t link_status"

        /**
         * Copies the arrays in list order into one array before hex encoding. For example, a
         * 2-byte SSID, a 0 byte, a 3-byte key and a 0 byte give 7 bytes.
         */
        private fun createHexStr(lists: List<ByteArray>): String {
            val totalLength = lists.fold(0) { result, list ->
                result + list.size
            }
            val bytes = arrayListOf<Byte>()
            lists.forEach {
                it.forEach { byte ->
                    bytes.add(byte)
                }
            }
            return ByteUtil.bytesToHexString(bytes.toByteArray())
        }

        fun bindWifiToCombo(uuid: String, wifiSSId: String, wifiKey: String, listener: BindWifiListener) {
            mHandler.postDelayed({
                listener.callback(false)
            }, TIMEOUT_TIME)
        }

        fun getWifiStatus(uuid: String, listener: BindWifiListener) {
            val mParams = getConnectionStatus()
            Logs.e("getWifiStatus start --mParams:$mParams")
            // The reply arrives asynchronously through MapCallback; onError logs after the base
            // handling, and onResult logs the returned map.
            MeshSDK.sendMeshMessage(uuid, 0, "10", mParams, object : MapCallback() {
                override fun onError(msg: CallbackMsg) {
                    super.onError(msg)
                    Logs.e("getWifiStatus onError ${msg.msg} --")
                }

                override fun onResult(result: java.util.HashMap<String, Any>) {
                    Logs.e("getWifiStatus success $result --")
                    // The status is compared but not acted on.
                    if (result["params"] == "01") {
                    }
                }

            })
        }
    }
}
