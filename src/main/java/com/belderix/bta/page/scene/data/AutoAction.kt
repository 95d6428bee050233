/*
 * Serializes one trigger value and its operations into a byte frame for the mesh layer. Layout:
 * first byte of triggerValue, one length byte, then each operation's bytes. Example: operations of
 * 3 and 4 bytes give length 7 and a 9-byte result: trigger, 0x07, 3 bytes, 4 bytes.
 */
package com.belderix.bta.page.scene.data

import java.util.ArrayList

import qk.sdk.mesh.meshsdk.util.ByteUtil

data class AutoAction(
        var triggerValue: String,
        var operation: ArrayList<AutoOperation>

) {
    fun getBytes(): ByteArray {
        var length = 0
        operation.forEach {
            length += it.getBytes().size
        }
        val result = ByteArray(1 + 1 + length)
        System.arraycopy(ByteUtil.hexStringToBytes(triggerValue), 0, result, 0, 1)
        // The length is written as a single byte.
        val lengthValueBytes = byteArrayOf(Integer.valueOf(length).toByte())
        System.arraycopy(lengthValueBytes, 0, result, 1, 1)
        var position = 2
        for (item in operation) {
            val operationBytes = item.getBytes()
            // Copying stops once the next operation would run past the counted length.
            if (position - 2 + operationBytes.size <= length) {
                System.arraycopy(operationBytes, 0, result, position, operationBytes.size)
                position += operationBytes.size
            } else {
                break
            }
        }
        return result
    }
}
