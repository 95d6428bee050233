/*
 * An entry with a type and a title, plus mutable device, selection, success and master fields,
 * each with a default.
 */
package com.belderix.bta.page.device.bean

data class GroupItemBean(
    val type:Int,
    val title:String,
    var iotId: String = "",
    var deviceImg: String = "",
    var deviceName: String = "",
    var productKey: String = "",
    var itemStatus:Int = 0,
    var isSelected:Boolean = false,
    var isSuccess:Boolean = false,
    var isMaster:Int = 0
)
