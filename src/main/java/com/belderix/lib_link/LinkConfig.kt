/*
 * Registers the implementation class for each link type with LinkConfigInternal. Each method
 * returns this same singleton, so calls chain, for example
 * LinkConfig.meshTarget(MeshLinkByMeshSDK::class.java).wifiTarget(...).
 */
package com.belderix.lib_link

import com.ixlaren.lib_link_internal.IBleAuxiliaryLink
import com.ixlaren.lib_link_internal.IGatewayLink
import com.ixlaren.lib_link_internal.IMeshLink
import com.ixlaren.lib_link_internal.IWifiLink
import com.ixlaren.lib_link_internal.LinkConfigInternal

object LinkConfig{

    fun bleAuxiliaryTarget(clazz: Class<out IBleAuxiliaryLink?>) : LinkConfig {
        LinkConfigInternal.bleAuxiliaryTarget(clazz)
        return this
    }

    fun gatewayTarget(clazz: Class<out IGatewayLink?>) : LinkConfig {
        LinkConfigInternal.gatewayTarget(clazz)
        return this
    }

    fun wifiTarget(clazz: Class<out IWifiLink?>) : LinkConfig {
        LinkConfigInternal.wifiTarget(clazz)
        return this
    }

    fun meshTarget(clazz: Class<out IMeshLink?>) : LinkConfig {
        LinkConfigInternal.meshTarget(clazz)
        return this
    }
}
