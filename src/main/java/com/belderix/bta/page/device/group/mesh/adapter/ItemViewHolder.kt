/*
 * Binds one device row by loading the device image with Glide, showing the name, and then using
 * itemStatus to set the row's opacity, the trailing status icon and the status view. Status 1
 * turns the icon into a selection toggle that writes back to the bean. Status 2 spins a loading
 * icon on selected rows and dims unselected ones, and status 3 shows success or failure. Statuses
 * 0, 4 and 5 hide the icon or its image. Holders are recycled, so several branches reset the
 * listener, animation and visibility left by an earlier bind, and a code outside 0..5 matches no
 * branch.
 */
package com.belderix.bta.page.device.group.mesh.adapter

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import anet.channel.util.Utils

import com.bumptech.glide.Glide
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.GroupItemBean

class ItemViewHolder(itemView: View) : MyViewHolder(itemView) {
    var ivDevice: ImageView
    var tvDeviceName: TextView
    var deviceStatus: View
    var ivStatus: ImageView

    init {
        ivDevice = itemView.findViewById(R.id.icon)
        tvDeviceName = itemView.findViewById(R.id.tv_device_name)
        deviceStatus = itemView.findViewById(R.id.tv_device_status)
        ivStatus = itemView.findViewById(R.id.iv_status)
    }

    override fun onBindViewHolder(position: Int, bean: GroupItemBean) {
        Glide.with(ivDevice).load(bean.deviceImg).into(ivDevice)
        tvDeviceName.text = bean.deviceName
        // Item status codes 0..5 select how the trailing status icon and row are shown
        when (bean.itemStatus) {
            0 -> {
                // In status 0, a row whose isMaster is 1 is dimmed to 0.4 alpha, and any other
                // value shows it fully.
                if (bean.isMaster == 1) {
                    itemView.alpha = 0.4f
                } else {
                    itemView.alpha = 1f
                }
                ivStatus.setOnClickListener(null)
                deviceStatus.visibility = View.GONE
                ivStatus.setImageDrawable(null)
                ivStatus.clearAnimation()
            }
            1 -> {
                itemView.alpha = 1f
                ivStatus.visibility = View.VISIBLE
                ivStatus.clearAnimation()
                ivStatus.setImageResource(R.drawable.device_device_item_editor)
                ivStatus.isSelected = bean.isSelected
                deviceStatus.visibility = View.GONE
                // Each tap flips the icon's selected state and copies it into the bean, so the
                // bind above restores the choice when the row is rebound.
                ivStatus.setOnClickListener {
                    ivStatus.isSelected = !ivStatus.isSelected
                    bean.isSelected = ivStatus.isSelected
                }
            }
            2 -> {
                ivStatus.visibility = View.VISIBLE
                ivStatus.setOnClickListener(null)
                if (bean.isSelected) {
                    itemView.alpha = 1f
                    // The rotation is loaded through the application context from Utils rather
                    // than the item view's context.
                    val context: Context = Utils.context
                    val animation: Animation = AnimationUtils.loadAnimation(
                        context.applicationContext, R.anim.ilop_restart_rotate
                    )
                    ivStatus.setImageResource(R.drawable.icon_ota_loading)
                    // The spinner stays attached until a later bind with status 0, 1, 3, 4 or 5
                    // clears it.
                    ivStatus.animation = animation
                } else {
                    itemView.alpha = 0.4f
                    ivStatus.setImageDrawable(null)
                }
            }
            // Status 3 keeps the alpha and click listener from an earlier bind and only picks the
            // success or failure icon from isSuccess.
            3 -> {
                ivStatus.visibility = View.VISIBLE
                if (bean.isSuccess) {
                    ivStatus.setImageResource(R.drawable.icon_ota_success)
                } else {
                    ivStatus.setImageResource(R.drawable.icon_ota_failed)
                }
                ivStatus.clearAnimation()
            }
            // Statuses 4 and 5 both hide the icon and show the status view, and differ only in
            // alpha, 0.4 versus 1.
            4 -> {
                itemView.alpha = 0.4f
                ivStatus.setOnClickListener(null)
                deviceStatus.visibility = View.VISIBLE
                ivStatus.visibility = View.GONE
                ivStatus.clearAnimation()
            }
            5 -> {
                itemView.alpha = 1f
                ivStatus.setOnClickListener(null)
                deviceStatus.visibility = View.VISIBLE
                ivStatus.visibility = View.GONE
                ivStatus.clearAnimation()
            }
        }
    }
}
