/*
 * Connects a gateway by sending the call through a cached proxy over an instance of the configured
 * IGatewayLink class. The instance is made on first use.
 */
package com.ixlaren.lib_link_internal

import android.content.Context

internal object GatewayLinkInternal {
    /**
     * This is copied from LinkConfigInternal when the object initialises. Setting gatewayTarget
     * after that has no effect here.
     */
    private val targetClass: Class<out IGatewayLink>? = LinkConfigInternal.gatewayTargetClass


    /**
     * A Kotlin lazy does not cache a thrown exception, so a failed first access runs this block
     * again on the next call.
     */
    private val proxy:IGatewayLink by lazy {
        if(targetClass == null){
            throw NullPointerException("not set gatewaylink target class")
        }
         LinkProxy.createProxy(targetClass.newInstance(),IGatewayLink::class.java)
    }

    /**
     * 连接网关
     */
     fun linkGatewayInternal(context: Context) {
       proxy.linkGatewayInternal(context)
    }
}
