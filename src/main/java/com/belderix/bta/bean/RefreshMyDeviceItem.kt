/*
 * Mutable record with all-nullable fields whose statusImpl gives 0 only for status 3, and 1
 * otherwise.
 */
package com.belderix.bta.bean

/**
 * 刷新首页设备
 */
class RefreshMyDeviceItem(var iotID: String? = null, var status: Int? = null, var time: Long? = null) {
    fun statusImpl(): Int {
        return if (status != null && status == 3) 0 else 1
    }
}
