/*
 * Shows one row per virtual button action, with the target's name in an "execute task" sentence
 * and one line per configured property parsed from the action's JSON rule. onBindViewHolder hands
 * each list item to bindData, which rebuilds the row's property lines from scratch every time,
 * because RecyclerView reuses holders. A colour property gets a round swatch in place of a text
 * value. Taps on the row's more icon go to the registered OnItemClickListener with the item and
 * its bound position. RuleViewHolder caches view lookups so repeated binds skip findViewById.
 */
package com.belderix.bta.page.scene.virtualbtn.adapter

import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment
import com.belderix.bta.scene.R
import com.belderix.bta.utils.HSVutils

import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnRule
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.JsonUtil

/**
 * Rows map to mData by index, so getItemCount and onBindViewHolder both read this list directly.
 */
class VirtualRuleAdapter(var mData: ArrayList<VirtualBtnRule.VirtualAction>) :
    RecyclerView.Adapter<VirtualRuleAdapter.RuleViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and taps before then do nothing.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RuleViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_add_pir_rule_frag, viewGroup, false)
        return RuleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {
        bindData(holder, mData[position], position)

    }

    interface OnItemClickListener {
        fun onItemClick(data: VirtualBtnRule.VirtualAction, position: Int)
        fun onItemLongClick(data: VirtualBtnRule.VirtualAction, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Besides filling the views, this can rewrite data.name in the shared list item, so the group
     * name is kept on later binds too.
     */
    fun bindData(holder: RuleViewHolder, data: VirtualBtnRule.VirtualAction, position: Int) {
        // A group master device is shown under its group's name
        val node = DeviceDataCenter.getInstance().groupMasterNodeHashMap[data.iotid]
        if (node != null) {
            data.name = node.groupName!!
        }
        holder.getView<TextView>(R.id.tv_device_name)
            .text = String.format(holder.itemView.context.getString(R.string.excute_task), data.name)
        holder.getView<TextView>(R.id.tv_device_action).visibility = View.GONE
        val llLayout = holder.getView<LinearLayout>(R.id.tv_device_action_layout)
        // A recycled holder still holds the previous row's property lines, which would pile up
        // without this.
        llLayout.removeAllViews()
        llLayout.visibility = View.VISIBLE
        // If the rule does not parse, the layout stays visible but empty.
        val rule = JsonUtil.`object`(data.rule, DeviceRules.ActionRule::class.java)
        rule?.identifier_config?.forEach { ruleIdentifier ->
            val newTextView = LayoutInflater.from(llLayout.context)
                .inflate(R.layout.textview_rule_layout, llLayout, false) as TextView
            // Colour properties show a swatch instead of a compare value name.
            if (ruleIdentifier.propertyName == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                newTextView.text = ruleIdentifier.localizedPropertyName + " -"
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.OVAL // 设置为圆形
                // The stored value is read as an integer colour, turned into a hex string and back
                // into a colour int.
                shape.setColor(HSVutils.HEXtoColor(HSVutils.intToHex(ruleIdentifier.propertyValueIml().toInt()))) // 设置填充色
                shape.setSize(50, 50) // 设置圆形的宽高
                newTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, shape, null)
                newTextView.compoundDrawablePadding = 30
            } else {
                newTextView.text =
                    ruleIdentifier.localizedPropertyName + " - " + ruleIdentifier.localizedCompareValueName
            }
            llLayout.addView(newTextView)
        }

        val bg = holder.getView<ImageView>(R.id.iv_more)
        // The lambda keeps the position from bind time, and that is the position onItemClick
        // receives.
        bg.setOnClickListener {
            mOnItemClickListener?.onItemClick(data, position)
        }

    }


    class RuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mView: SparseArray<View>? = SparseArray()
        /**
         * The cast is unchecked, so asking for the wrong view type fails only where the result is
         * used. A null from findViewById is cached as well, but on a later call the cached null is
         * a miss and the view is looked up again.
         */
        fun <T : View> getView(viewId: Int): T {
            var view = if (mView != null) mView!![viewId] else null
            if (view == null) {
                view = itemView.findViewById(viewId)
                if (mView != null) {
                    mView!!.put(viewId, view)
                }
            }
            return view as T
        }
    }

}
