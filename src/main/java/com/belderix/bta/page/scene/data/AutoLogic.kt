/*
 * Serializes a trigger opcode and its actions into one byte frame. The opcode may span several
 * bytes, so the length byte and the payload are placed after however many bytes it decodes to.
 * Example: opcode "8201" decodes to 2 bytes; one 5-byte action gives length 5 and an 8-byte
 * result, with the length byte at index 2 and the action at index 3.
 */
package com.belderix.bta.page.scene.data

import java.util.ArrayList

import qk.sdk.mesh.meshsdk.util.ByteUtil

data class AutoLogic(
        var triggerOpcode: String,
        var action: ArrayList<AutoAction>
) {
    fun getBytes(): ByteArray {
        var length = 0
        action.forEach {
            length += it.getBytes().size
        }
        val triggerOpcodeBytes = ByteUtil.hexStringToBytes(triggerOpcode)
        val result = ByteArray(triggerOpcodeBytes.size + 1 + length)
        System.arraycopy(ByteUtil.hexStringToBytes(triggerOpcode), 0, result, 0, triggerOpcodeBytes.size)
        val lengthValueBytes = byteArrayOf(Integer.valueOf(length).toByte())
        System.arraycopy(lengthValueBytes, 0, result, triggerOpcodeBytes.size, 1)
        var position = triggerOpcodeBytes.size + 1
        for (item in action) {
            val actionBytes = item.getBytes()
            // Offset inside the payload plus this action's size must stay within the counted
            // length, or copying stops.
            if (position - (triggerOpcodeBytes.size + 1) + actionBytes.size <= length) {
                System.arraycopy(actionBytes, 0, result, position, actionBytes.size)
                position += actionBytes.size
            } else {
                break
            }
        }
        return result
    }
}
