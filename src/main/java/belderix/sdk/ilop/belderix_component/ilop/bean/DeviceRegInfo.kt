package belderix.sdk.ilop.belderix_component.ilop.bean

import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo

/**
 * 阿里云扫码添加子设备需要的数据
 */
data class DeviceRegInfo(
    var ps: String, // 产品秘钥
    var ds: String = "" // 设备秘钥
) : SubDeviceInfo()
