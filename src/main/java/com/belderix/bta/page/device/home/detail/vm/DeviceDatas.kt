/*
 * Mutable holder for a nullable list of device data entries.
 */
package com.belderix.bta.page.device.home.detail.vm

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData

class DeviceDatas {
    var data: ArrayList<DeviceData>? = null
}
