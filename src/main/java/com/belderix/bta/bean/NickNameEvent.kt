package com.belderix.bta.bean

/**
 * 设备的名称或者图片
 */
data class NickNameEvent(val nickName: String? = null, val image: String? = null)
