/*
 * Pairs optional local and remote paths, with path() preferring the remote URL.
 */
package com.belderix.bta.widget.upload.bean

data class PhotoBean(
    val pathLocal: String? = null,
    val pathUrl: String? = null,
) {
    fun path(): String? {
        return pathUrl ?: pathLocal;
    }
}
