/*
 * Concatenates every Rule encoding in list order with no count or separator, so an empty list
 * gives an empty array.
 */
package com.belderix.bta.page.scene.data

/**
 * @Description  一级规则
 **/
data class Rules(
    var rules: ArrayList<Rule>
) {
    fun getBytes(): ByteArray {
        var alllength = 0
        for (item in rules) {
            alllength += item.getBytes().size
        }
        // The array is sized to the exact sum first, so every copy below fits.
        val bytes = ByteArray(alllength)

        var start = 0
        for (i in rules.indices) {
            val len = rules[i].getBytes().size
            System.arraycopy(rules[i].getBytes(), 0, bytes, start, len)
            start += len
        }
        return bytes
    }
}
