/*
 * Contract for the Bluetooth auxiliary link, given through bleAuxiliaryTarget.
 */
package com.ixlaren.lib_link_internal

interface IBleAuxiliaryLink {
    fun linkBleAuxiliaryInternal()
}
