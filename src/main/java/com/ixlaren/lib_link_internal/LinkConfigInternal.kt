/*
 * Holds which implementation class each link type uses. The setters chain, so one expression can
 * register several targets. The link objects read these fields once, when they first load, so
 * registration must come before any link call.
 */
package com.ixlaren.lib_link_internal

internal object LinkConfigInternal {

    /**
     * The private setters mean only the target methods below change these fields. Each field stays
     * null until its method is called.
     */
    internal var bleAuxiliaryTargetClass: Class<out IBleAuxiliaryLink>? = null
        private set
    internal var gatewayTargetClass: Class<out IGatewayLink>? = null
        private set
    internal var wifiTargetClass: Class<out IWifiLink>? = null
        private set
    internal var meshTargetClass: Class<out IMeshLink>? = null
        private set

    /**
     * Returning this lets calls chain, for example bleAuxiliaryTarget(a).gatewayTarget(b).
     */
    fun bleAuxiliaryTarget(clazz: Class<out IBleAuxiliaryLink>): LinkConfigInternal {
        bleAuxiliaryTargetClass = clazz
        return this
    }
     fun gatewayTarget(clazz: Class<out IGatewayLink>): LinkConfigInternal {
        gatewayTargetClass = clazz
        return this
    }
    fun wifiTarget(clazz: Class<out IWifiLink>): LinkConfigInternal {
        wifiTargetClass = clazz
        return this
    }
    fun meshTarget(clazz: Class<out IMeshLink>): LinkConfigInternal {
        meshTargetClass = clazz
        return this
    }
}
