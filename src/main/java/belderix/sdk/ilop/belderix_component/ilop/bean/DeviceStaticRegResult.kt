package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * 网关代理注册子设备的应答，code 200 为成功
 */
data class DeviceStaticRegResult(var code: Int, var data: DeviceRegResult = DeviceRegResult())
