/*
 * Contract for a gateway link that takes an Android Context.
 */
package com.ixlaren.lib_link_internal

import android.content.Context

interface IGatewayLink {
    fun linkGatewayInternal(context: Context)
}
