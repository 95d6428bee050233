/*
 * Lists CharacteristicInfo entries as key/value rows and lets the user copy a row's value. Binding
 * shows the key as four hex digits and the value through DfuUtils.formatLinkKey. A long press
 * looks up the row's entity by its current adapter position, copies the value's hex form from
 * DataConverter.bytes2Hex to the clipboard and shows a toast. One Toast is reused across copies.
 */
package com.realsil.sdk.dfu.support.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.model.CharacteristicInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.utils.DfuUtils
import java.util.ArrayList

class DebugInfoAdapter(context: Context, list: ArrayList<CharacteristicInfo>?) :
    BaseRecyclerViewAdapter<CharacteristicInfo, DebugInfoAdapter.SubFileViewHolder>(context, list) {
    private var toast: Toast? = null

    /**
     * The first call creates the Toast; later calls only change its text.
     */
    fun showToast(text: String) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(text)
        }
        toast!!.show()
    }

    override fun onBindViewHolder(holder: SubFileViewHolder, position: Int) {
        val entity = getEntity(position)
        // Relies on the position being inside the list, as RecyclerView binds only below
        // getItemCount; a null entity would throw. Key 26 shows as "0x001A".
        holder.tvKey.text = String.format("0x%04X", entity!!.key)
        holder.tvValue.text = DfuUtils.formatLinkKey(entity.value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubFileViewHolder {
        val view = layoutInflater.inflate(R.layout.rtk_dfu_itemview_debug_info, parent, false)
        return SubFileViewHolder(view)
    }

    override fun onViewRecycled(holder: SubFileViewHolder) {
        super.onViewRecycled(holder)
    }

    inner class SubFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvKey: TextView = itemView.findViewById(R.id.text_key)
        val tvValue: TextView = itemView.findViewById(R.id.text_value)

        init {
            // The position is read at press time because the holder is reused for other rows; it
            // can be -1, in which case getEntity gives null and nothing is copied.
            itemView.setOnLongClickListener { v: View ->
                val position = adapterPosition
                val entity = getEntity(position)
                if (entity != null) {
                    copyText(v.context, DataConverter.bytes2Hex(entity.value))
                    showToast("Copied to Clipboard")
                }
                // Returning false leaves the long click unconsumed, so other long-click handling
                // on the view can still run.
                false
            }
        }
    }

    companion object {
        /**
         * Does nothing when the context is null.
         */
        fun copyText(context: Context?, text: String) {
            context ?: return
            val copy = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("copy text", text)
            copy.setPrimaryClip(clip)
        }
    }
}
