/*
 * Lists DeviceData entries as rows inflated from item_device_model, each showing the bean's image
 * loaded with Glide and the text from nameIml(). setData replaces the adapter's list wholesale and
 * redraws all rows, so callers must pass the full list each time, not just the changes. A tap on a
 * row passes its bean to the itemCLick callback.
 */
package com.belderix.bta.module.device.add.cooking.adpater

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belderix.bta.data.find.DeviceData
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.exts.onClick

class SupportModelAdapter(val itemCLick: (DeviceData) -> Unit) : RecyclerView.Adapter<SupportModelAdapter.SupportModelVH>() {

    /**
     * Owned list, cleared before each fill so rows from an earlier list never remain.
     */
    private val data = mutableListOf<DeviceData>()

    fun setData(mData: List<DeviceData>) {
        data.clear()
        data.addAll(mData)
        // Refreshes the whole list, since nothing records which rows changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportModelVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device_model, parent, false)
        return SupportModelVH(view)
    }

    override fun onBindViewHolder(holder: SupportModelVH, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return  data.size
    }

    inner class SupportModelVH(private val view: View) : RecyclerView.ViewHolder(view) {
        private val iv = view.findViewById<ImageView>(R.id.iv_device)
        private val tvName = view.findViewById<TextView>(R.id.tv_model_name)

        fun bind(bean: DeviceData) {
            iv.run {
                Glide.with(view.context).load(bean.image).into(this)
            }
            tvName.text = bean.nameIml()
            view.onClick {
                itemCLick.invoke(bean)
            }
        }
    }

}
