/*
 * Collects navigation route path strings, one constant per page, plus a match-anything pattern.
 */
package com.belderix.bta

/**
 * @description 路由跳转所需要的所有的
 */
object RouterConstant {

    const val REG = ".*?"

    const val PIRPanel = "page/panel/pir_panel"
    const val addDevice = "page/addDevice/belderix"

    //手动添加设备
    const val addDeviceManual = "page/deviceManual/belderix"


    const val setDeviceWifi = "page/device/setWIFI"//配网


}
