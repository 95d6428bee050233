package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * 设备注册结果
 */
data class DeviceRegErrResult(var code: Int, var message: String)
