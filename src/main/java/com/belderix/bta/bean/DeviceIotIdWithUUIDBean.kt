package com.belderix.bta.bean

/**
 * A device's iotId and the mesh UUID it was provisioned with, as the server keeps them.
 */
data class DeviceIotIdWithUUIDBean(val iotid: String = "", val uuid: String = "")
