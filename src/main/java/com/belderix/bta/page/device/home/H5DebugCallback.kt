/*
 * Receives the H5 debug dialog's choice: normal mode or a typed debug URL.
 */
package com.belderix.bta.page.device.home

interface H5DebugCallback {
    fun normal()
    fun debug(url: String)
}
