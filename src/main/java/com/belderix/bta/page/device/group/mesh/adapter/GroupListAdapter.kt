/*
 * Backs a RecyclerView with one list of GroupItemBean entries that mixes section titles and device
 * rows. Each bean's type picks the row kind: 0 gives a title row and any other value gives a
 * device row. Binding is passed to the holder's own onBindViewHolder with the position and bean.
 * Whichever setter runs first creates the list, and clicks and long clicks on device rows go to
 * the listener.
 */
package com.belderix.bta.page.device.group.mesh.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.GroupItemBean

class GroupListAdapter : RecyclerView.Adapter<MyViewHolder>() {

    var list: MutableList<GroupItemBean>? = null
    var listener: OnItemClickListener? = null

    /**
     * Clears and refills the same list object, so the list held here is reused after the first
     * call.
     */
    fun setDataList(datas: List<GroupItemBean>) {
        if (list == null) {
            list = ArrayList()
        }
        list!!.clear()
        list!!.addAll(datas)
    }

    fun appendDataList(datas: List<GroupItemBean>) {
        if (list == null) {
            list = ArrayList()
        }
        list!!.addAll(datas)
    }

    fun appendData(groupInfoBean: GroupItemBean) {
        if (list == null) {
            list = ArrayList()
        }
        list!!.add(groupInfoBean)
    }

    /**
     * Exposes the same list as read-only and stays null until a setter has run.
     */
    val dataList: List<GroupItemBean>?
        get() = list

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
        fun onItemLongClick(pos: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        // View type 0 is a section title, anything else is a device row
        return if (viewType == 0) {
            val layout: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.device_group_list_title_item, viewGroup, false)
            TitleViewHolder(layout)
        } else {
            val layout: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.device_group_list_item, viewGroup, false)
            val viewHolder: MyViewHolder = ItemViewHolder(layout)
            viewHolder.itemView.setOnClickListener {
                if (listener != null) {
                    // Reads layoutPosition at click time rather than at creation, because one
                    // holder is rebound to many positions.
                    listener!!.onItemClick(viewHolder.layoutPosition)
                }
            }
            viewHolder.itemView.setOnLongClickListener {
                if (listener != null) {
                    listener!!.onItemLongClick(viewHolder.layoutPosition)
                }
                // Returning true consumes the long press, so a click is not also delivered for it.
                true
            }
            viewHolder
        }
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        // The list is not null here, because getItemCount returns 0 while it is null and so no
        // bind happens.
        myViewHolder.onBindViewHolder(position,list!![position])
    }

    override fun getItemCount(): Int {
        return if (list == null) {
            0
        } else list!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return list!![position].type
    }

}
