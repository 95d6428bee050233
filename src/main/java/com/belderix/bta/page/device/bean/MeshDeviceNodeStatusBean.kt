/*
 * Node status keyed by uuid, whose data source defaults to "device".
 */
package com.belderix.bta.page.device.bean

data class MeshDeviceNodeStatusBean(
    val uuid : String?,
    val status : String? = null,
    val mainPropertyVal : String? = null,
    var dataSrc : String = "device"
)
