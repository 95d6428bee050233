/*
 * Plain data classes group device rules into nullable sensor and virtual lists, and pair TSL
 * identifier configs with a scene Rule for actions.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import com.belderix.bta.page.scene.data.Rule

import java.util.ArrayList

/**
 * Either list may be null, so readers must check both before iterating.
 */
data class DeviceRules(
    var sensor: ArrayList<DeviceSensorRule>?,
    var virtual: ArrayList<DeviceVirtualRule>?
) {
    data class ActionRule(
        var identifier_config: ArrayList<DeviceTslIdentifier>?,
        var identifier_rule: Rule?
    )

    data class DeviceSensorRule(
        var iotid: String,
        var name: String,
        var identifier: String,
        var value: String,
        var bind_iotid: String,
        var rule: String,
    )

    data class DeviceVirtualRule(
        var name: String,
        var vid: String,
        var rule: String
    )
}
