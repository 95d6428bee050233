/*
 * View contract for rule editing: device choice plus callbacks for when adding a rule finishes or
 * succeeds.
 */
package com.belderix.bta.page.scene.pir.view

import com.belderix.bta.page.scene.condition.device.ChooseDeviceContract

interface EditRuleView: ChooseDeviceContract.View {
    fun onAddRuleFinish()
    fun onAddRuleSuccess()
}
