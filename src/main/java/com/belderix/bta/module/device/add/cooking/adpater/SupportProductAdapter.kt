/*
 * Shows a fixed list of SupportProductBean names and keeps exactly one row marked as selected. The
 * list is given at construction and never changes. A tap moves the selection to the tapped row,
 * calls onItemCLick with its bean, then redraws both the old and the new row so one clears and the
 * other lights up.
 */
package com.belderix.bta.module.device.add.cooking.adpater

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.module.device.data.SupportProductBean
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.exts.onClick

class SupportProductAdapter(private val data: List<SupportProductBean>, val onItemCLick: (SupportProductBean) -> Unit) :
        RecyclerView.Adapter<SupportProductAdapter.SupportProductVH>() {

    /**
     * The index selected before the latest tap; it is used only to redraw that row.
     */
    var selectLastPosition = 0
    /**
     * Row 0 starts selected, even before any tap.
     */
    var selectPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportProductVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device_product, parent, false)
        return SupportProductVH(view)
    }

    override fun onBindViewHolder(holder: SupportProductVH, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class SupportProductVH(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_product_name)
        fun bind(bean: SupportProductBean, position: Int) {
            tvName.text = bean.nameImpl()
            // The selected state is shown by the name view's isSelected flag.
            tvName.isSelected = selectPosition == position

            view.onClick {
                // Example: with row 0 selected, tapping row 3 sets last to 0 and current to 3,
                // then rows 3 and 0 rebind. Tapping the already selected row notifies the same
                // position twice.
                selectLastPosition = selectPosition
                selectPosition = position
                onItemCLick.invoke(bean)
                notifyItemChanged(selectPosition)
                notifyItemChanged(selectLastPosition)
            }
        }
    }
}
