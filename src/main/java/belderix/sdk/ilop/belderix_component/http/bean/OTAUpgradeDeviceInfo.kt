package belderix.sdk.ilop.belderix_component.http.bean

/**
 * ota升级设备数据结构
 *
 */
data class OTAUpgradeDeviceInfo(
    val product_key: String,   //产品key
    val iotid: String,          //设备的唯一标识
    val target_version: String, //对应的目标固件版本
    val name: String,           //对应的设备名称
    val image: String,          //	图片url
)
