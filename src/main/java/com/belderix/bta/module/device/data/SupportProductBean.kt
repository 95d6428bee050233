/*
 * Holds one product category, treating two beans as equal when their category ids match. nameImpl
 * splits a six-character name over two lines.
 */
package com.belderix.bta.module.device.data

class SupportProductBean(
    var categoryKey: String? = null,
    var categoryId: Int? = null,
    var categoryName: String? = null
) {
    fun nameImpl(): String? {
        var text = categoryName
        // For example, "ABCDEF" becomes "ABC\nDEF". A null name, or one of any other length, is
        // returned unchanged.
        if (text?.length == 6) {
            text =
                "${text.substring(0, 3)}\n${text.substring(3, 6)}"
        }
        return text
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, and two beans with null ids are also equal, so equals and
        // hashCode stay consistent.
        return categoryId ?: 0
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is SupportProductBean) {
            categoryId == other.categoryId
        } else {
            super.equals(other)
        }
    }
}
