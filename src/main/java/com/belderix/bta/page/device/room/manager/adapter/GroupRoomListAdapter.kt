/*
 * Feeds a list of rooms into a RecyclerView, creating one RoomViewHolder per row and reporting
 * taps by adapter position. The list starts as null and is created on first use by setDataList or
 * appendDataList. Neither method calls a notify method, so the caller has to refresh the
 * RecyclerView afterwards.
 */
package com.belderix.bta.page.device.room.manager.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.room.data.RoomData

/**
 * Description:房间列表适配器
 */
class GroupRoomListAdapter : RecyclerView.Adapter<RoomViewHolder>() {
    var list: MutableList<RoomData>? = null
    var listener: OnItemClickListener? = null


    /**
     * Replaces the contents in place, so dataList keeps returning the same list instance.
     */
    fun setDataList(datas: List<RoomData>) {
        if (this.list == null) {
            this.list = ArrayList()
        }
        this.list!!.clear()
        this.list!!.addAll(datas)
    }

    fun appendDataList(datas: List<RoomData>) {
        if (this.list == null) {
            this.list = ArrayList()
        }
        this.list!!.addAll(datas)
    }

    val dataList: List<RoomData>?
        get() = list

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RoomViewHolder {
        val mv: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.device_group_room_list_item, viewGroup, false)
        val myViewHolder = RoomViewHolder(mv)
        // The listener is checked only when a holder is created, so holders made before
        // setOnItemClickListener stay without a click handler.
        if (listener != null) {
            myViewHolder.itemView.setOnClickListener {
                // adapterPosition is negative (NO_POSITION) while the row is being removed or is
                // not yet laid out, so those taps are ignored.
                if (myViewHolder.adapterPosition < 0) {
                    return@setOnClickListener
                }
                listener!!.onItemClick(myViewHolder.adapterPosition)
            }
        }

        return myViewHolder
    }

    override fun onBindViewHolder(myViewHolder: RoomViewHolder, i: Int) {
        // list!! relies on getItemCount being 0 while list is null, so no row is bound before data
        // is set.
        myViewHolder.onBindViewHolder(i, list!![i])
    }

    override fun getItemCount(): Int = list?.size?:0

    interface OnItemClickListener {
        fun onItemClick(pos:Int)
    }
}
