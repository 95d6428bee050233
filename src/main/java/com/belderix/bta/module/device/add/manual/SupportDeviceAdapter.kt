/*
 * Binds a list of DeviceData to deviceadd_device_list_item rows showing each name and image, and
 * passes a row tap to the callback given at construction. The adapter only reads the list, so
 * changes show only after the caller notifies it.
 */
package com.belderix.bta.module.device.add.manual

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.data.find.DeviceData
import com.belderix.bta.module.utils.ImageHelper
import com.belderix.bta.page.device.add.R

class SupportDeviceAdapter(
    private val data: List<DeviceData>,
    private val onItemClick: (DeviceData) -> Unit
) : RecyclerView.Adapter<SupportDeviceAdapter.VH>() {

    /**
     * Each holder gets the adapter's callback, so every row reports through the same function.
     */
    class VH(itemView: View, private val onItemClick: (DeviceData) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        private val debug = false
        fun bind(deviceData: DeviceData) {
            itemView.findViewById<TextView>(R.id.tv_name).text = deviceData.name

            if (debug) {
                itemView.findViewById<TextView>(R.id.tv_name).text =
                    deviceData.productKey + " " + deviceData.name
            }

            // Hidden on every bind, so a recycled row never shows the label.
            itemView.findViewById<TextView>(R.id.tv_label).visibility = View.GONE

            ImageHelper.showDeviceImage(
                itemView.findViewById<ImageView>(R.id.iv_logo),
                deviceData.image
            )

            // Set again on every bind, so a recycled row reports the item it now shows.
            itemView.setOnClickListener { onItemClick.invoke(deviceData) }
        }
    }

    /**
     * The Int here is the view type; all rows use one layout.
     */
    override fun onCreateViewHolder(container: ViewGroup, position: Int): VH =
        VH(
            LayoutInflater.from(container.context)
                .inflate(R.layout.deviceadd_device_list_item, container, false),
            onItemClick
        )

    override fun getItemCount() = data.size

    /**
     * position runs from 0 to getItemCount() - 1, so it always indexes data.
     */
    override fun onBindViewHolder(viewHolder: VH, position: Int) =
        viewHolder.bind(data[position])
}
