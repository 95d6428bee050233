/*
 * Builds attribute key/value pairs for mesh messages that connect, disconnect or query a device's
 * Wi-Fi, with the values as hex strings.
 */
package com.belderix.bta.module.device.add.combo

import android.util.Log

import kotlin.Pair

import belderix.sdk.ilop.belderix_component.exts.createBigAttr

import qk.sdk.mesh.meshsdk.util.ByteUtil

/**
 * 配网 Mesh 参数模块
 */
class ComboParams {

    companion object {

        /**
         * Status codes run 17, 18, 19, each one above the previous.
         */
        const val STATUS_ATTR_TYPE = 20
        const val STATUS_CONNECTING = 17
        const val STATUS_CONNECTED = STATUS_CONNECTING + 1
        const val STATUS_DIS_CONNECTED = STATUS_CONNECTED + 1


        // 连接 Wi-Fi
        private const val CONNECTION_ATTR_TYPE = 17
        // 断开 Wi-Fi
        private const val DISCONNECTION_ATTR_TYPE = "1200"
        // 获取 Wi-Fi 状态
        private const val GET_STATUS_ATTR_TYPE = "1300"
        // 查询 Wi-Fi 状态返回值结构体
        private const val GET_STATUS_ATTR_VALUE = "uint8_t link_status"

        /**
         * The value is the SSID bytes, a zero byte, the password bytes and another zero byte, with
         * each string encoded as UTF-8; SSID "ab" and key "c" give bytes 61 62 00 63 00 before hex
         * encoding.
         */
        fun getConnectionParams(wifiSSId: String, wifiKey: String): List<Pair<String, String?>> {
            val wifiString = wifiSSId.toByteArray()
            val zeroString = byteArrayOf(0x00)
            val passwordString = wifiKey.toByteArray()
            val endString = byteArrayOf(0x00)
            val hexString = createHexStr(
                listOf(wifiString, zeroString, passwordString, endString)
            )
            // b is only logged, next to the createBigAttr key that is actually returned.
            val b = ByteUtil.bytesToHexString(ByteUtil.intToBytesBig(CONNECTION_ATTR_TYPE))
            val attrTypeValue = CONNECTION_ATTR_TYPE.createBigAttr()
            Log.e("xwk", "b = $b attrTypeValue = $attrTypeValue")
            return listOf(Pair(attrTypeValue, hexString))
        }

        fun getDisconnectionParams(): List<Pair<String, String?>> {

           return listOf(Pair(DISCONNECTION_ATTR_TYPE, "00"))
        }

        fun getConnectionStatus(): List<Pair<String, String?>> {
            // The query pair has a null value; only the attribute key is set.
            return listOf(Pair(GET_STATUS_ATTR_TYPE, null))
        }


        /**
         * Concatenates the arrays in list order, then hex-encodes the result once.
         */
        private fun createHexStr(data: List<ByteArray>): String {
            val totalBytes = data.sumBy { it.size }
            val totalByteData = mutableListOf<Byte>()
            data.forEach { bytes ->
                bytes.forEach {
                    totalByteData.add(it)
                }
            }
            return ByteUtil.bytesToHexString(totalByteData.toByteArray())
        }
    }
}
