/*
 * Encodes a trigger rule as the trigger address bytes, then one byte holding the combined length
 * of all logic encodings, then those encodings back to back in list order.
 */
package com.belderix.bta.page.scene.data

import qk.sdk.mesh.meshsdk.util.ByteUtil

/**
 * @Description  二级规则
 * @Param triggerAddress 触发对象地址，logic 一期条件数据
 **/
data class Rule(
    var triggerAddress: String,
    var logic: ArrayList<AutoLogic>
) {

    fun getBytes(): ByteArray {

        var alllength = 0
        for (item in logic) {
            alllength += item.getBytes().size
        }
        val bytes = ByteUtil.hexStringToBytes(triggerAddress)
        val leabytes = ByteArray(bytes.size + 1 + alllength)
        System.arraycopy(bytes, 0, leabytes, 0, bytes.size)
        System.arraycopy(
            byteArrayOf(alllength.toByte()),
            0,
            leabytes,
            bytes.size,
            1
        )

        // Example: a two-byte address with logic entries of 4 and 3 bytes gives a 10-byte array,
        // with the entries copied at offsets 3 and 7.
        var start = bytes.size + 1
        for (i in logic.indices) {
            val len = logic[i].getBytes().size
            System.arraycopy(logic[i].getBytes(), 0, leabytes, start, len)
            start += len
        }

        return leabytes
    }
}
