/*
 * Contract for Wi-Fi provisioning by device uuid, SSID and password.
 */
package com.ixlaren.lib_link_internal

interface IWifiLink {
    fun linkWifiInternal(uuid: String,ssid:String,pwd:String)
}
