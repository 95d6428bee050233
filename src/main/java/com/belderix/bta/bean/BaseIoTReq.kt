/*
 * Immutable request value pairing a version string with a path.
 */
package com.belderix.bta.bean

data class BaseIoTReq(
    val version: String,
    val path: String

)
