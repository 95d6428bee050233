/*
 * Starts gateway provisioning by passing the Context to GatewayLinkInternal.
 */
package com.belderix.lib_link

import android.content.Context
import com.ixlaren.lib_link_internal.GatewayLinkInternal

object GatewayLinkManager {

    /**
     * 网关配网
     */
    fun gatewayLink(context: Context) {
        GatewayLinkInternal.linkGatewayInternal(context)
    }
}
