/*
 * Shows nearby devices in a full-screen popup list and passes taps on a device back to a
 * registered listener. Setup in init inflates the layout, connects a RecyclerView to a
 * MeshDeviceFindAdapter and makes the cancel icon dismiss the window. Callers push lists of device
 * maps through updateData, which replaces the adapter contents and refreshes the count label;
 * clear empties the list. Clicks flow from the adapter to this window and on to
 * mItemClickListener, so a tap that arrives before a listener is set is dropped.
 */
package com.belderix.bta.module.manual

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belderix.bta.module.mesh.adapter.MeshDeviceFindAdapter
import com.belderix.bta.page.device.add.R

class DeviceNearPopupWindow(context: Context) : PopupWindow(context),
    MeshDeviceFindAdapter.DeviceItemClickListener {

    private var rootView: View? = null
    private var TAG: String = "DeviceNearPopupWindow"

    var context = context
    private var mData: ArrayList<HashMap<String, Any>> = ArrayList()

    private var mAdapter: MeshDeviceFindAdapter? = null
    /**
     * The outer listener that receives the clicks the adapter reports to this window.
     */
    private var mItemClickListener: MeshDeviceFindAdapter.DeviceItemClickListener? = null

    init {

        this.context = context
        // Because there is no parent, the layout's root params are ignored, which is why width and
        // height are set explicitly below.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.popup_device_manual, null)
        this.contentView = rootView
        // Focusable together with outside-touchable lets the popup take key input and close when
        // the user touches outside it.
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.setBackgroundDrawable(ColorDrawable(0x00000002))

        rootView?.findViewById<RecyclerView>(R.id.rv_device_near)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            mAdapter = MeshDeviceFindAdapter()
            it.adapter = mAdapter
            // The window registers itself as the adapter's click target, so every row tap goes
            // through onDeviceItemClick below.
            mAdapter?.setDeviceItemClick(this)
        }

        rootView?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    fun updateData(data: ArrayList<HashMap<String, Any>>) {
        // An empty list leaves both the rows and the count label as they were, so only clear() can
        // empty the popup.
        if (data.isNotEmpty()) {
            rootView?.let {
                mAdapter?.addDeviceFind(data)
                // The label is formatted with the number of maps passed in; for example, 3 maps
                // fill the find_device string with 3.
                it.findViewById<TextView>(R.id.tv_device_count)?.let { tvCount ->
                    tvCount.text = String.format(
                        it.context.getString(R.string.find_device),
                        data.size
                    )
                }
            }
        }
    }

    fun setOnDeviceItemClickListener(listener: MeshDeviceFindAdapter.DeviceItemClickListener) {
        this.mItemClickListener = listener
    }

    fun clear() {
        // Only the rows are emptied; the count label keeps its last text.
        mAdapter?.clear()
    }
    
    override fun onDeviceItemClick(deviceFindData: HashMap<String, Any>) {
        // With no listener set, the tap is ignored.
        mItemClickListener?.onDeviceItemClick(deviceFindData)
    }

    /**
     * From API 24 the height is recomputed from the anchor's bounds and the visible display frame before showing. The
     * anchor's context must be an Activity, or the cast throws ClassCastException.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if(Build.VERSION.SDK_INT>=24) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            val activity = anchor.context as Activity
            val rec: Rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rec)
            // For example, a visible frame 1920 px tall and an anchor whose bottom edge is at 300
            // give a height of 1620. Below API 24 the height stays MATCH_PARENT.
            height = rec.height() - rect.bottom
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
