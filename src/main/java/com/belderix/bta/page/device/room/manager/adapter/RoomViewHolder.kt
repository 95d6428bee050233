/*
 * Holds the views of one room row and fills in its name and selected state from a RoomData.
 */
package com.belderix.bta.page.device.room.manager.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.room.data.RoomData

class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivIcon: ImageView
        private var tvName:TextView = itemView.findViewById(R.id.tv_name)
        private var ivSelect:ImageView = itemView.findViewById(R.id.iv_select)

        init {
            ivIcon = itemView.findViewById(R.id.icon)
        }

        fun onBindViewHolder(position: Int, bean: RoomData) {
            tvName.text = bean.name
            // Any non-zero order marks the row as selected. For example, an order of 2 selects the
            // row and 0 clears it.
            ivSelect.isSelected = bean.order != 0
        }
}
