/*
 * Public entry for Wi-Fi provisioning that passes uuid, SSID and password unchanged to
 * WifiLinkInternal.
 */
package com.belderix.lib_link

import com.ixlaren.lib_link_internal.WifiLinkInternal

object WifiLinkManager {//SDK 使用方法


    /**
     * 配网
     */
    fun linkWifi(uuid: String, ssid: String, pwd: String) {
        WifiLinkInternal.linkWifiInternal(uuid, ssid, pwd)
    }
}
