/*
 * Shows a bottom sheet that lists OTA work modes and reports which one the user picks. getInstance
 * stores the mode list and the listener directly on the new instance, not in its arguments.
 * onCreateView inflates the layout, and setupRecyclerView connects the list to MyAdapter. A row
 * tap travels from the view holder's click handler to the adapter listener, then to
 * OnDialogListener.onListViewItemClick, and then the sheet dismisses itself. Cancelling the sheet
 * reports OnDialogListener.onCancel instead.
 */
package com.realsil.sdk.dfu.support.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.model.OtaModeInfo
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.support.adapter.BaseRecyclerViewAdapter
import com.realsil.sdk.dfu.support.view.LineItemDecoration

class SelectWorkmodeFragment : BottomSheetDialogFragment() {
    lateinit var toolbar: Toolbar
    lateinit var recyclerView: RecyclerView

    /**
     * Set only through getInstance. When it is null, selecting a mode or cancelling still works
     * but nothing is reported.
     */
    private var listener: OnDialogListener? = null
    private var adapter: MyAdapter? = null

    /**
     * MyAdapter is built from this list in setupRecyclerView, so it must be assigned before the
     * view is created, as getInstance does.
     */
    private var modeInfos: ArrayList<OtaModeInfo>? = null
    private var behavior: BottomSheetBehavior<View>? = null

    // Dragging the sheet collapses it instead of letting it move
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }


    /**
     * Assigns the lateinit toolbar, so onCreateView must call this before it sets the toolbar
     * title.
     */
    private fun setupRecyclerView(view: View) {
        toolbar = view.findViewById(R.id.toolbar_actionbar)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(LineItemDecoration(context, LinearLayoutManager.VERTICAL, 8))
        // The adapter is created only when the fragment has a context.
        adapter = context?.let { MyAdapter(it, modeInfos) }
        adapter!!.setOnAdapterListener(object : MyAdapter.OnAdapterListener {
            override fun onItemClick(otaModeInfo: OtaModeInfo) {
                // The choice is reported before dismiss(). A plain dismiss does not trigger
                // onCancel, so a selection produces only this callback.
                listener?.onListViewItemClick(otaModeInfo)
                dismiss()
            }
        })
        recyclerView.adapter = adapter
    }

    /**
     * Reached when the user backs out or taps outside the sheet, not after a row was chosen.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ZLogger.v("onCancel")
        listener?.onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.rtk_dfu_dialog_work_mode, container, false)
        setupRecyclerView(rootView)
        toolbar.setTitle(R.string.rtk_dfu_title_work_mode)
        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnDialogListener {
        fun onCancel()
        fun onListViewItemClick(modeInfo: OtaModeInfo?)
    }

    class MyAdapter(context: Context, entities: ArrayList<OtaModeInfo>?) : BaseRecyclerViewAdapter<OtaModeInfo, MyAdapter.MyViewHolder>(context, entities) {
        private var listener: OnAdapterListener? = null

        fun setOnAdapterListener(listener: OnAdapterListener) {
            this.listener = listener
        }

        /**
         * Only the work mode value of each OtaModeInfo is shown, mapped to a string resource by
         * DfuHelperImpl.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val entity = getEntity(position)
            val name = mContext.getString(DfuHelperImpl.getWorkModeNameResId(entity!!.workmode))
            holder.tvName.text = name
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val contentView: View = mLayoutInflater.inflate(R.layout.itemview_work_mode, parent, false)
            return MyViewHolder(contentView)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(R.id.name)

            init {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // If getEntity yields null for this position, for example while the holder
                        // is not bound, the tap is ignored.
                        val position = adapterPosition
                        val entity = getEntity(position) ?: return
                        if (listener != null) {
                            listener?.onItemClick(entity)
                        }
                    }
                })
            }
        }

        interface OnAdapterListener {
            fun onItemClick(otaModeInfo: OtaModeInfo)
        }

    }

    companion object {
        const val TAG = "SelectWorkmodeFragment"

        @JvmStatic
        fun getInstance(args: Bundle?, modeInfos: ArrayList<OtaModeInfo>, listener: OnDialogListener): SelectWorkmodeFragment {
            val fragment = SelectWorkmodeFragment()
            // A null args leaves the fragment's arguments unset.
            if (null != args) {
                fragment.arguments = args
            }

            // Held in fields rather than in the arguments Bundle.
            fragment.modeInfos = modeInfos
            fragment.listener = listener
            return fragment
        }
    }
}
