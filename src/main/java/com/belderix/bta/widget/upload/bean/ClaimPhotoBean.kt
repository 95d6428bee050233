/*
 * Holds an immutable title and hint string pair as a value.
 */
package com.belderix.bta.widget.upload.bean

data class ClaimPhotoBean(
    val title: String,
    val hint: String,
)
