/*
 * Shows a fixed list of device beans in a RecyclerView, one row per bean, with a name, a model
 * line, a Glide-loaded image and a status icon. onBindViewHolder passes each bean and its position
 * to the view holder's bind. bind sets the status icon's visibility from isCooking, then applies
 * either dimmed offline styling or lit online styling, using isOnline and powerOn. It also wires
 * the click listeners: a row tap reports the bean through onItemClick, and a status-icon tap
 * reports the bean and its position through onItemSwitch, but only when powerOn is true.
 */
package com.belderix.bta.page.home.cooking.fragment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belderix.bta.R
import belderix.sdk.ilop.belderix_component.exts.onClick
import belderix.sdk.ilop.belderix_component.http.bean.MyDeviceBean

/**
 * The list is kept by reference and read directly by getItemCount and bind, so a change to it
 * shows only after the caller notifies the adapter.
 */
class MyDeviceAdapter(
    private val data: List<MyDeviceBean>,
    private val onItemClick: (MyDeviceBean) -> Unit,
    private val onItemSwitch: (MyDeviceBean, position: Int) -> Unit
) :
    RecyclerView.Adapter<MyDeviceAdapter.MyDeviceVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDeviceVH {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // lets the row's layout params resolve.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_device, parent, false)
        return MyDeviceVH(view)
    }

    override fun onBindViewHolder(holder: MyDeviceVH, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Declared inner so bind can reach the adapter's callbacks; the four views are looked up once
     * per holder and reused on every rebind.
     */
    inner class MyDeviceVH(private val view: View) : RecyclerView.ViewHolder(view) {

        private val tvName = view.findViewById<TextView>(R.id.tv_device_name)
        private val tvDes = view.findViewById<TextView>(R.id.tv_device_des)
        private val ivIcon = view.findViewById<ImageView>(R.id.iv_device_icon)
        private val ivStatus = view.findViewById<ImageView>(R.id.iv_device_status)


        fun bind(bean: MyDeviceBean, position: Int) {
            tvName.text = bean.nameImpl()
            tvDes.text = bean.product_model
            Glide.with(view.context).load(bean.image).into(ivIcon)
            // The icon is hidden whenever isCooking is false, whatever the online state, yet
            // offlineUI and onlineUI still load an image into it.
            ivStatus.visibility = if (!bean.isCooking()){
                View.GONE
            }else{
                View.VISIBLE
            }
            //设备的三种状态 不在线、在线可开机、在线不可开机
            if (!bean.isOnline()) {
                if (!bean.isCooking()) {
                    offlineUI()
                } else {
                    //离线不可开机
                    offlineUI()
                }
            } else {
                // onlineUI receives powerOn(): true loads the on-switch image, false loads the
                // off-switch image.
                onlineUI(bean.powerOn())
            }

            // Listeners are replaced on every bind, so a recycled row acts on its current bean and
            // on the position captured at bind time.
            ivStatus.onClick {
                if (bean.powerOn()) {
                    onItemSwitch(bean, position)
                }
            }
            view.onClick {
                onItemClick(bean)
            }
        }

        private fun offlineUI() {
            tvName.setTextColor(view.context.getColor(R.color.deviceadd_text_40))
            tvDes.setTextColor(view.context.getColor(R.color.deviceadd_text_20))
            // 100 of 255 dims the icon. onlineUI sets it back to 255, and each branch sets every
            // styled property, so a recycled row keeps no stale styling.
            ivIcon.imageAlpha = 100
            Glide.with(view.context).load(R.mipmap.icon_switch_offline).into(ivStatus)
        }

        private fun onlineUI(isOnline: Boolean) {
            tvName.setTextColor(view.context.getColor(R.color.white))
            tvDes.setTextColor(view.context.getColor(R.color.deviceadd_text_60))
            ivIcon.imageAlpha = 255
            if (isOnline) {
                Glide.with(view.context).load(R.mipmap.icon_swith_on).into(ivStatus)
            } else {
                Glide.with(view.context).load(R.mipmap.icon_swith_off).into(ivStatus)
            }
        }
    }


}
