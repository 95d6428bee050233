/*
 * Shows each device action of a sensor rule as a row with a task title and one line per condition
 * in its rule. bindData writes the title from the action's name and hides the single action text
 * view. It then parses the JSON in data.rule into an action rule and fills the action layout with
 * one inflated TextView per identifier_config entry. Color properties get a drawn swatch, and all
 * others get text.
 */
package com.belderix.bta.page.scene.pir.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment
import com.belderix.bta.scene.R
import com.belderix.bta.utils.HSVutils

import belderix.sdk.ilop.belderix_component.frame.BaseAdapter
import belderix.sdk.ilop.belderix_component.frame.BaseViewHolder
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.utils.JsonUtil

class AddPIRRuleAdapter(context: Context, mData: ArrayList<SensorRule.DeviceAction>) :
    BaseAdapter<SensorRule.DeviceAction>(context, mData, R.layout.item_add_pir_rule_frag) {

    override fun bindData(holder: BaseViewHolder, data: SensorRule.DeviceAction, position: Int) {
        holder.itemView.apply {
            // The string resource is used as a format pattern, with the action's name as its only
            // argument.
            findViewById<TextView>(R.id.tv_device_name).text = context.getString(R.string.excute_task).format(data.name)

            val tv_device_action = holder.getView<TextView>(R.id.tv_device_action)
            tv_device_action.visibility = View.GONE

            val tv_device_action_layout = holder.getView<LinearLayout>(R.id.tv_device_action_layout)
            // The layout is cleared first so that binding this row again does not leave lines from
            // the earlier binding.
            tv_device_action_layout.removeAllViews()
            tv_device_action_layout.visibility = View.VISIBLE
            // If parsing gives null or identifier_config is null, the ?. chain adds nothing, and
            // the layout stays visible but empty.
            val ruleitem = JsonUtil.`object`(data.rule, DeviceRules.ActionRule::class.java)
            ruleitem?.identifier_config?.forEachIndexed { index, tslIdentifier ->
                val parent = tv_device_action_layout
                val view = LayoutInflater.from(parent.context).inflate(R.layout.textview_rule_layout, parent, false) as TextView
                if (tslIdentifier.propertyName == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                    // Color properties show a round swatch of the color instead of a value name
                    view.text = tslIdentifier.localizedPropertyName + " -"
                    val color = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        // The property value goes through HSVutils.subPoint and toInt, then to hex
                        // text and back to a color int for the fill.
                        setColor(HSVutils.HEXtoColor(HSVutils.intToHex(HSVutils.subPoint(tslIdentifier.propertyValueIml()).toInt())))
                        setSize(50, 50)
                    }
                    // The swatch goes in the right-hand slot, after the label, and its bounds come
                    // from the setSize call above.
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, color, null)
                    view.compoundDrawablePadding = 30
                } else {
                    view.text = "${tslIdentifier.localizedPropertyName} - ${tslIdentifier.localizedCompareValueName}"
                }
                // Lines are appended in identifier_config order.
                parent.addView(view)
            }
        }
    }
}
