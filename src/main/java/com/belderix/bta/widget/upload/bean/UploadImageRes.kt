/*
 * Holds a single immutable file_url string field as a value type.
 */
package com.belderix.bta.widget.upload.bean

data class UploadImageRes(
    val file_url: String
)
