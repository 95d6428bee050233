/*
 * Pairs a TSL identifier with its list of button device actions, which may be null.
 */
package com.belderix.bta.page.scene.data

import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier

data class RuleButtonListBean(
    var tslIdentifier: TslIdentifier,
    //按钮的列表
    var device_actions: ArrayList<SensorRule.DeviceAction>?
)
