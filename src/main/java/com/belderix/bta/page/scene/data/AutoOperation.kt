/*
 * Encodes one scene action as a byte record: the executor address bytes, the opcode bytes, one
 * byte holding the value's length, then the value bytes. Each field is decoded from its hex string
 * again wherever it is needed.
 */
package com.belderix.bta.page.scene.data

import qk.sdk.mesh.meshsdk.util.ByteUtil

/**
 * @Description  动作
 * @Param  excutorAddr 执行对象地址，excutorOpcode opcode ,value 值
 **/
data class AutoOperation(
    var excutorAddr: String,
    var excutorOpcode: String,
    var value: String
) {
    fun getBytes(): ByteArray {
        val valueByte = ByteUtil.hexStringToBytes(value)
        // The value's length is written as a single byte just before the value, so a reader knows
        // where the value ends.
        val daysLength = valueByte.size
        // the executor address is sized as two bytes
        val bytes =
            ByteArray(
                ByteUtil.hexStringToBytes(excutorOpcode).size
                        + 2
                        + 1
                        + daysLength
            )
        System.arraycopy(
            ByteUtil.hexStringToBytes(excutorAddr),
            0,
            bytes,
            0,
            ByteUtil.hexStringToBytes(excutorAddr).size
        )
        System.arraycopy(
            ByteUtil.hexStringToBytes(excutorOpcode),
            0,
            bytes,
            ByteUtil.hexStringToBytes(excutorAddr).size,
            ByteUtil.hexStringToBytes(excutorOpcode).size
        )
        // Example: address 0001, opcode 8202 and value 01 give the six-byte array 00 01 82 02 01
        // 01, with the length byte 01 at offset 4.
        System.arraycopy(
            byteArrayOf(daysLength.toByte()),
            0,
            bytes,
            ByteUtil.hexStringToBytes(excutorAddr).size + ByteUtil.hexStringToBytes(
                excutorOpcode
            ).size,
            1
        )
        System.arraycopy(
            ByteUtil.hexStringToBytes(value),
            0,
            bytes,
            ByteUtil.hexStringToBytes(excutorAddr).size
                    + ByteUtil.hexStringToBytes(excutorOpcode).size
                    + 1,
            ByteUtil.hexStringToBytes(value).size
        )

        return bytes
    }
}
