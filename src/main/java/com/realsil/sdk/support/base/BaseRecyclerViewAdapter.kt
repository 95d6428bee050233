/*
 * Supplies a RecyclerView adapter base that holds a nullable, replaceable item list and one layout
 * inflater built from the context. Subclasses inflate and bind rows, while the list helpers change
 * the list and notify the view. A null list counts as empty for item counts and lookups.
 */
package com.realsil.sdk.support.base

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

abstract class BaseRecyclerViewAdapter<D, VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    var mContext: Context, var itemEntities: ArrayList<D>? = null
) :
    RecyclerView.Adapter<VH>() {

    val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Stores the caller's list object itself, so the adapter and the caller share it after this
     * call.
     */
    fun setEntityList(list: ArrayList<D>?) {
        itemEntities = list
        notifyDataSetChanged()
    }

    fun getEntityList(): ArrayList<D>? {
        return itemEntities
    }

    fun appendEntityList(list: ArrayList<D>?) {
        if (list == null) {
            return
        }

        if (this.itemEntities == null) {
            this.itemEntities = ArrayList()
        }

        this.itemEntities!!.addAll(list)
        notifyDataSetChanged()
    }

    fun appendEntity(model: D?) {
        if (model == null) {
            return
        }

        if (this.itemEntities == null) {
            this.itemEntities = ArrayList()
        }

        // Duplicates, judged by equals, are skipped and trigger no refresh.
        if (!this.itemEntities!!.contains(model)) {
            this.itemEntities!!.add(model)
            notifyDataSetChanged()
        }
    }

    fun removeEntity(position: Int) {
        // Null lists and out-of-range positions are ignored. A valid removal sends a single-item
        // removal notice instead of a full refresh.
        if (!(itemEntities == null || position < 0 || position >= itemEntities!!.size)
        ) {
            itemEntities!!.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun getEntity(position: Int): D? {
        return if (itemEntities == null || position < 0 || position >= itemEntities!!.size) null else itemEntities!![position]
    }

    override fun getItemCount(): Int {
        return if (itemEntities == null) 0 else itemEntities!!.size
    }
}
