/*
 * Holds mutable local and remote paths plus an isAdd flag for one item.
 */
package com.belderix.bta.widget.upload.bean

data class PhotoUploadBean(
    var pathLocal: String? = null,
    var pathUrl: String? = null,
    var isAdd: Boolean = false
) {

    fun isMp4(): Boolean {
        return pathUrl?.contains(".mp4") == true || pathLocal?.contains(".mp4") == true
    }

    fun showDelete(): Boolean {
        return !pathLocal.isNullOrEmpty() && !isAdd
    }

    /**
     * Prefers the local path, the reverse of PhotoBean.path(), which prefers the URL.
     */
    fun getPath(): String? {
        return pathLocal ?: pathUrl
    }

}
