/*
 * Lists RuleButtonListBean rows in a RecyclerView. Each row shows its identifier's name and the
 * names of the devices its actions target. Taps and long presses on a row are passed to one
 * listener with the row's TslIdentifier, not the whole bean. onCreateViewHolder inflates the row,
 * onBindViewHolder hands the item to bindData, and bindData fills the text and attaches both
 * handlers. Child views are looked up through a per-holder cache keyed by view id.
 */
package com.belderix.bta.page.scene.pir.adapter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.page.scene.data.RuleButtonListBean
import com.belderix.bta.scene.R

import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier

class RuleButtonListAdapter(var mData: ArrayList<RuleButtonListBean>) :
    RecyclerView.Adapter<RuleButtonListAdapter.MyViewHolder>() {

    /**
     * This is null until set. A tap then does nothing, and a long press is still consumed.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.rule_button_list_item_layout, viewGroup, false)
        )
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = mData[position]
        bindData(holder, data, position)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    private fun bindData(holder: MyViewHolder, data: RuleButtonListBean, position: Int) {
        val tslIdentifier = data.tslIdentifier
        // If identifierName is null, the string template shows the text "null".
        holder.getView<TextView>(R.id.tv_name).text = "${tslIdentifier.identifierName}"
        val device_actions = data.device_actions
        // A null or empty list sets empty text, so a reused holder does not keep device names from
        // an earlier item.
        if (device_actions == null || device_actions.size == 0) {
            holder.getView<TextView>(R.id.tv_rule_device_name).text = ""
        } else {
            if (device_actions != null) {
                // Space-separated names of the devices the rule acts on
                val deviceNames = StringBuilder()
                for (deviceAction in device_actions) {
                    deviceNames.append(deviceAction.name).append(" ")
                }
                // Trimming drops the trailing space. For example, actions named "Lamp" and "Fan"
                // build "Lamp Fan " and show "Lamp Fan".
                holder.getView<TextView>(R.id.tv_rule_device_name).text = deviceNames.trim().toString()
            }
        }
        holder.getView<View>(R.id.constraint_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mOnItemClickListener?.onItemClick(tslIdentifier, position)
            }
        })
        // Returning true marks the long press as handled, so Android does not also deliver a click
        // when the finger lifts.
        holder.getView<View>(R.id.constraint_container).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                mOnItemClickListener?.onItemLongClick(tslIdentifier, position)
                return true;
            }
        })
    }

    /**
     * Holds one row and caches its child views by id, so rebinding does not search the view tree
     * again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var mView: SparseArray<View>? = null

        init {
            mView = SparseArray()
        }

        // Caches looked-up child views by id
        fun <T : View> getView(viewId: Int): T {
            var view = mView?.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                mView?.put(viewId, view)
            }
            // The cast is unchecked, so a wrong T fails only where the caller uses the result.
            return view as T
        }
    }


    /**
     * Both callbacks get the bean's TslIdentifier and the position captured when the row was
     * bound.
     */
    interface OnItemClickListener {
        fun onItemClick(data: TslIdentifier, position: Int)
        fun onItemLongClick(data: TslIdentifier, position: Int)
    }
}
