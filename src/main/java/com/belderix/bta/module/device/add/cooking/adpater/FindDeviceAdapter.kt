/*
 * Shows a replaceable list of DeviceFindBean items as rows, each with an image loaded by Glide
 * from the bean's icon and a name taken from nameImpl(). The owner passes a whole new list through
 * setData, which copies it into the adapter's own list and redraws every row. RecyclerView then
 * uses getItemCount and onBindViewHolder to fill rows, and a tap on a row hands that row's bean to
 * the itemCLick callback given at construction.
 */
package com.belderix.bta.module.device.add.cooking.adpater

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belderix.bta.data.find.DeviceFindBean
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.exts.onClick

class FindDeviceAdapter(val itemCLick: (DeviceFindBean) -> Unit) : RecyclerView.Adapter<FindDeviceAdapter.SupportModelVH>() {

    /**
     * The adapter's own copy of the rows; setData is the only writer.
     */
    private val data = mutableListOf<DeviceFindBean>()

    fun setData(mData: List<DeviceFindBean>) {
        data.clear()
        data.addAll(mData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportModelVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device_near, parent, false)
        return SupportModelVH(view)
    }

    override fun onBindViewHolder(holder: SupportModelVH, position: Int) {
        // RecyclerView supplies a position below getItemCount, so indexing data stays in range.
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return  data.size
    }

    inner class SupportModelVH(private val view: View) : RecyclerView.ViewHolder(view) {
        private val iv = view.findViewById<ImageView>(R.id.iv_device)
        private val tvName = view.findViewById<TextView>(R.id.tv_model_name)

        fun bind(bean: DeviceFindBean) {
            iv.run {
                Glide.with(view.context).load(bean.icon).into(this)
            }
            tvName.text = bean.nameImpl()
            view.onClick {
                itemCLick.invoke(bean)
            }
        }
    }

}
