package belderix.sdk.ilop.belderix_component.http.bean

/**
 * ota升级设备列表数据结构
 *
 */
data class OTAUpgradeList(
                          val list:java.util.ArrayList<OTAUpgradeDeviceInfo>
)
