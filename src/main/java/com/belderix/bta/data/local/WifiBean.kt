/*
 * Serializable Wi-Fi SSID and password pair; needSetWifi is nullable and defaults to null.
 */
package com.belderix.bta.data.local

import java.io.Serializable

data class WifiBean(
    val ssid: String,
    val password: String,
    val needSetWifi: Boolean? = null
) : Serializable
