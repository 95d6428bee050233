package com.belderix.bta.event

//是否跳过绑定设备，是否绑定成功，相应的属性数据
data class ComboSetWifiEvent(val isSkip:Boolean,val bindSuccess:Boolean,val data:HashMap<String,Any>? = null)
