/*
 * Shared base that lets the adapter bind title rows and device rows through one call taking the
 * position and bean.
 */
package com.belderix.bta.page.device.group.mesh.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.device.bean.GroupItemBean

abstract class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBindViewHolder(position: Int, bean: GroupItemBean)
}
