/*
 * Starts Wi-Fi provisioning by forwarding uuid, SSID and password to a cached proxy over the
 * configured IWifiLink class.
 */
package com.ixlaren.lib_link_internal

internal object WifiLinkInternal {
    /**
     * This is read once, when the object initialises. If it is null, each proxy access throws
     * NullPointerException.
     */
    private val targetClass: Class<out IWifiLink>? = LinkConfigInternal.wifiTargetClass

    /**
     * The target instance is created on the first call to linkWifiInternal and then reused.
     */
    private val proxy: IWifiLink by lazy {
        if (targetClass == null) {
            throw NullPointerException("not set wifilink target class")
        }
        LinkProxy.createProxy(targetClass.newInstance(), IWifiLink::class.java)
    }

    /**
     * Wi-Fi 配网
     */
     fun linkWifiInternal(uuid: String, ssid:String, pwd:String) {
        proxy.linkWifiInternal(uuid, ssid, pwd)
    }
}
