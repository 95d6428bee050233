/*
 * Holds a section title row: it finds the text view once when the holder is built, and each bind
 * shows the bean's title.
 */
package com.belderix.bta.page.device.group.mesh.adapter

import android.view.View
import android.widget.TextView

import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.GroupItemBean

class TitleViewHolder(itemView: View) : MyViewHolder(itemView) {
    private val tvItemTitle: TextView = itemView.findViewById(R.id.tvItemTitle)
    override fun onBindViewHolder(position: Int, bean: GroupItemBean) {
        tvItemTitle.text = bean.title
    }

}
