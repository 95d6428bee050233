/*
 * Pairs one TSL field and its enum value with an optional, nullable list of device actions.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import java.util.ArrayList

/**
 * 传感器规则类
 */
data class SensorRule(
    var identifier: String, // tsl 中的字段
    var value: String, // tsl 中 当前条件字段的枚举值
    var device_actions: ArrayList<DeviceAction>?
) {
    /**
     * One action linked to a device through bind_iotid; its rule is a plain string.
     */
    data class DeviceAction(
        var action_id: Long, // 动作id
        var bind_iotid: String,
        var name: String,
        var rule: String
    )
}
