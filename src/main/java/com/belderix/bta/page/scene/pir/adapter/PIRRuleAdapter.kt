/*
 * Lists TslIdentifier entries as "name-value" rows in a RecyclerView and reports taps on a row to
 * a listener. onCreateViewHolder inflates the row layout, and onBindViewHolder passes the item at
 * that position to bindData. bindData sets the text and a click handler. The handler reads the
 * listener only when tapped, so setOnItemClickListener may be called before or after binding.
 * mData is a public var, and getItemCount reads its size each time.
 */
package com.belderix.bta.page.scene.pir.adapter

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.scene.R

import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier

class PIRRuleAdapter(var mData: ArrayList<TslIdentifier>) :
    RecyclerView.Adapter<PIRRuleAdapter.PIRRuleViewHolder>() {

    /**
     * This stays null until setOnItemClickListener is called, and taps before that do nothing.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PIRRuleViewHolder {
        return PIRRuleViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_empty_pir_rule, viewGroup, false)
        )
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: PIRRuleViewHolder, position: Int) {
        val data = mData[position]
        bindData(holder, data, position)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun  bindData(holder: PIRRuleViewHolder, data: TslIdentifier, position: Int) {
        holder.getView<TextView>(R.id.tv_rule_name).text = "${data.identifierName}-${data.value}"
        // Each bind replaces the previous click handler, so a reused holder reports the data and
        // position of its latest binding.
        holder.getView<View>(R.id.constraint_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mOnItemClickListener?.onItemClick(data, position)
            }
        })
    }

    class PIRRuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This cache lives with one holder, so every child id is searched with findViewById at
         * most once per holder.
         */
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
     * Receives the tapped TslIdentifier and the position the row had when it was bound.
     */
    interface OnItemClickListener {
        fun onItemClick(data: TslIdentifier, position: Int)
    }
}
