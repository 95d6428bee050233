/*
 * Holds two string constants labelling unprovisioned and provisioned scans.
 */
package com.belderix.bta.module.utils

object MeshDeviceFindUtil {
    const val SCAN_UNPROVISIONED = "unProvisioned"

    const val SCAN_PROVISIONED = "provisioned"
}
