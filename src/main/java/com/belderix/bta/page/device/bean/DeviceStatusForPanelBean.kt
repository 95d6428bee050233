/*
 * A serializable device status: remoteStatus defaults to 0 and localStatus defaults to null.
 */
package com.belderix.bta.page.device.bean

import java.io.Serializable

data class DeviceStatusForPanelBean (
    var iotId: String?,//deviceId
    val remoteStatus: Int?=0,
    val localStatus: String? = null
): Serializable
