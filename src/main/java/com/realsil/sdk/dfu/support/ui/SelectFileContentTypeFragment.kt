/*
 * Lets the user toggle a list of file content types in a bottom sheet and submits the choice as
 * one Int bitmask. The FileTypeInfo list comes from getInstance or setFileTypeInfos, and
 * onViewCreated hands it to MyAdapter. Tapping a row flips isSelected on that entry and redraws.
 * The submit action ORs together the bit of every selected entry, passes the result to onSubmit
 * and dismisses. Cancelling the sheet calls onCancel instead.
 */
package com.realsil.sdk.dfu.support.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.model.FileTypeInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.support.adapter.BaseRecyclerViewAdapter
import com.realsil.sdk.dfu.support.view.LineItemDecoration

class SelectFileContentTypeFragment : BottomSheetDialogFragment() {
    /**
     * Null until onViewCreated creates it.
     */
    private var adapter: MyAdapter? = null

    private lateinit var mToolbar: Toolbar

    private var listener: OnDialogListener? = null
    private var fileTypeInfos: ArrayList<FileTypeInfo>? = null

    /**
     * Android calls onCancel only for back presses or outside taps, not for dismiss, so a submit
     * never also reports cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ZLogger.v("onCancel")
        listener?.onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.rtk_dfu_dialog_file_content, container, false)
        mToolbar = view.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.rtk_dfu_title_file_content)
        mToolbar.inflateMenu(R.menu.menu_file_content)
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId

                if (id == R.id.action_submit) {
                    val dataSet = adapter!!.getEntityList()
                    // Each selected entry sets bit bitNumber. For example, selecting bit numbers 0
                    // and 3 gives 0x01 or 0x08 = 0x09. No selection or an empty list gives 0.
                    var fileContent = 0
                    if (dataSet != null && dataSet.size > 0) {
                        for (entity in dataSet) {
                            if (entity.isSelected) {
                                fileContent = fileContent or (0x01 shl entity.bitNumber)
                            }
                        }
                    }
                    // onSubmit is called even when the mask is 0.
                    listener?.onSubmit(fileContent)
                    dismiss()
                }
                return false
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // use a linear layout manager
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(LineItemDecoration(context, LinearLayoutManager.VERTICAL, 8))
        // The adapter is built from whatever list was set before the view existed.
        adapter = context?.let { MyAdapter(it, fileTypeInfos) }

        adapter!!.setOnAdapterListener(object : MyAdapter.OnAdapterListener {
            override fun onDataSetChanged() {
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    /**
     * Before the view exists this only stores the list; afterwards it also pushes the list into
     * the adapter.
     */
    fun setFileTypeInfos(fileTypeInfos: ArrayList<FileTypeInfo>) {
        this.fileTypeInfos = fileTypeInfos
        adapter?.let {
            it.setEntityList(fileTypeInfos)
        }
    }

    class MyAdapter(context: Context, entities: ArrayList<FileTypeInfo>?) :
        BaseRecyclerViewAdapter<FileTypeInfo, MyAdapter.MyViewHolder>(context, entities) {

        /**
         * Rows are drawn from the entity's current isSelected flag, so the redraw after a toggle
         * shows the new state.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            getEntity(position)!!.let { entity ->
                // show view
                if (entity.bitNumber >= 0x10) {
                    holder.tvName.text = entity.name + " (Bank 1)"
                } else {
                    holder.tvName.text = entity.name
                }
                if (entity.isSelected) {
                    holder.ivStatus.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so row layout does not
                    // shift when toggled.
                    holder.ivStatus.visibility = View.INVISIBLE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = mLayoutInflater.inflate(R.layout.itemview_file_indicator, parent, false)
            return MyViewHolder(view)
        }

        fun setOnAdapterListener(listener: OnAdapterListener) {

        }

        /**
         * Declared inner so the click handler can reach the adapter's getEntity and
         * notifyDataSetChanged.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.name)
            val ivStatus: ImageView = itemView.findViewById(R.id.status)

            init {
                itemView.setOnClickListener {
                    // Returns if no entity is found for the holder's current position.
                    val entity = getEntity(adapterPosition) ?: return@setOnClickListener
                    if (entity.isSelected) {
                        entity.isSelected = false
                    } else {
                        entity.isSelected = true
                    }
                    // Rebinds every row, which also redraws the status icon of the clicked one.
                    notifyDataSetChanged()
                }
            }
        }

        interface OnAdapterListener {
            fun onDataSetChanged()
        }
    }

    interface OnDialogListener {
        fun onCancel()
        /**
         * Receives the bitmask built from the selected entries' bit numbers.
         */
        fun onSubmit(indicator: Int)
    }

    companion object {
        const val TAG = "SelectFileContentTypeFragment"

        @JvmStatic
        fun getInstance(args: Bundle?, modeInfos: ArrayList<FileTypeInfo>, listener: OnDialogListener): SelectFileContentTypeFragment {
            val fragment = SelectFileContentTypeFragment()
            if (args != null) fragment.arguments = args
            fragment.fileTypeInfos = modeInfos
            fragment.listener = listener
            return fragment
        }
    }
}
