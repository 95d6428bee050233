/*
 * Starts the Bluetooth auxiliary link by building a proxy over a fresh instance of the configured
 * IBleAuxiliaryLink class on every call and forwarding to it.
 */
package com.ixlaren.lib_link_internal

internal object BleAuiliaryLinkInternal {
    /**
     * This is read once, when the object is first touched, so bleAuxiliaryTarget must be called
     * before that.
     */
    private val targetClass: Class<out IBleAuxiliaryLink>? = LinkConfigInternal.bleAuxiliaryTargetClass

    /**
     * 蓝牙辅助连接
     *
     */
     fun linkBleAuxiliaryInternal() {
        // If no class was configured, this throws before any instance is made.
        if(targetClass == null){
            throw NullPointerException("not set gatewaylink target class")
        }
        // newInstance needs a no-argument constructor. A new target and proxy are made on each
        // call, unlike the cached proxies in the other link objects.
        LinkProxy.createProxy(targetClass.newInstance(),IBleAuxiliaryLink::class.java).linkBleAuxiliaryInternal()
    }
}
