/*
 * Shows ComnMenu entries as rows of title and description and reports row taps to an optional
 * listener. Each row view is inflated in onCreateViewHolder, and the holder attaches its click
 * handler once. A tap looks the entry up again at the holder's current adapter position, so the
 * listener receives the entry that is now at that row.
 */
package com.realsil.sdk.support.menu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.realsil.sdk.support.R
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter

import java.util.ArrayList

class ComnMenuAdapter(
    mContext: Context, list: ArrayList<ComnMenu>?
) :
    BaseRecyclerViewAdapter<ComnMenu, ComnMenuAdapter.ContentViewHolder>(
        mContext, list
    ) {

    var onAdapterListener: OnAdapterListener? = null

    interface OnAdapterListener {
        fun onItemClick(model: ComnMenu)

        fun onDataSetChanged()
    }

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvDescription: TextView = itemView.findViewById(R.id.tv_description)

        init {
            itemView.setOnClickListener {
                val adapterPosition = adapterPosition
                // getEntity returns null for a stale position, such as -1 after a removal, so such
                // taps are dropped.
                val model = getEntity(adapterPosition)
                if (model != null) {
                    if (null != onAdapterListener) {
                        onAdapterListener!!.onItemClick(model)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        // Binds only the title and description; subTitle is not shown in the row.
        val model = getEntity(position)!!
        holder.tvName.text = model.title
        holder.tvDescription.text = model.description
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val view = mLayoutInflater.inflate(R.layout.rtk_support_itemview_menu, parent, false)
        return ContentViewHolder(view)
    }

    override fun onViewRecycled(holder: ContentViewHolder) {
        super.onViewRecycled(holder)
    }
}
