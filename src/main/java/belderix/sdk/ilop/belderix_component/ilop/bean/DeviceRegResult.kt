package belderix.sdk.ilop.belderix_component.ilop.bean

/**
 * 子设备动态注册结果：注册成功的设备及其三元组
 */
data class DeviceRegResult(var successes: ArrayList<RegDeviceInfo> = arrayListOf()) {
    data class RegDeviceInfo(
        var productKey: String = "",
        var deviceName: String = "",
        var deviceSecret: String = "",
    )
}
