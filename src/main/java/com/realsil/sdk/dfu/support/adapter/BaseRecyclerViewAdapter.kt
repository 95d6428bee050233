/*
 * Generic RecyclerView adapter base that keeps a nullable item list and a LayoutInflater made from
 * the given context. Subclasses supply view holders and binding, and the list-changing methods
 * here notify the adapter. A null list counts as empty: getItemCount gives 0 and getEntity gives
 * null. The list passed in is stored by reference, so changes made to it elsewhere are not
 * announced to the RecyclerView.
 */
package com.realsil.sdk.dfu.support.adapter

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

abstract class BaseRecyclerViewAdapter<D, VH : RecyclerView.ViewHolder>(protected val mContext: Context, itemList: ArrayList<D>?) :
    RecyclerView.Adapter<VH>() {
    private var itemList: ArrayList<D>?
    var context: Context
    protected val mLayoutInflater: LayoutInflater

    init {
        this.context = mContext
        this.itemList = itemList
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    /**
     * A null argument is ignored, and a null list is replaced by a new empty one before appending.
     */
    fun appendEntityList(entityList: List<D>?) {
        if (entityList == null) {
            return
        }
        if (itemList == null) {
            itemList = ArrayList()
        }
        itemList!!.addAll(entityList)
        this.notifyDataSetChanged()
    }

    val layoutInflater: LayoutInflater
        get() = mLayoutInflater

    /**
     * Out-of-range positions, including RecyclerView.NO_POSITION (-1), return null instead of
     * throwing.
     */
    fun getEntity(position: Int): D? =
        if (itemList != null && position >= 0 && position < itemList!!.size) {
            itemList!![position]
        } else {
            null
        }

    fun getEntityList(): MutableList<D>? = itemList

    override fun getItemCount(): Int = if (itemList == null) 0 else itemList!!.size

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
    }

    /**
     * Positions outside the list are ignored; notifyItemRemoved refreshes only the removed row
     * rather than the whole list.
     */
    fun removeEntity(position: Int) {
        if (itemList != null && position >= 0 && position < itemList!!.size) {
            itemList!!.removeAt(position)
            this.notifyItemRemoved(position)
        }
    }

    /**
     * Replaces the list reference, null allowed, and redraws every row.
     */
    fun setEntityList(entityList: ArrayList<D>?) {
        itemList = entityList
        this.notifyDataSetChanged()
    }
}
