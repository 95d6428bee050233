/*
 * Binds groups of found mesh devices to rows and reports taps on a row to one registered listener.
 * Device maps arrive through addDeviceFind, which wraps each map in a MeshDeviceFindGroup and
 * replaces the list, or through addDeviceGroups, which appends groups. convert binds a row only
 * when its group holds exactly one device. bindSuccess records the bound device's details and
 * redraws every row, and bindFailed just redraws.
 */
package com.belderix.bta.module.mesh.adapter

import com.aliyun.alink.linksdk.tools.ALog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belderix.bta.module.mesh.batch.MeshDeviceFindGroup
import com.belderix.bta.page.device.add.R

class MeshDeviceFindAdapter : BaseQuickAdapter<MeshDeviceFindGroup, MeshDeviceSearchViewHolder>(R.layout.deviceadd_fragment_find_item) {

    private var iotId: String? = null
    private var deviceName: String? = null
    private var categoryKey: String? = null
    private var pageUrl: String? = null
    private var listener: DeviceItemClickListener? = null

    companion object {
        private const val TAG = "DeviceFindAdapter"
    }

    override fun convert(helper: MeshDeviceSearchViewHolder, item: MeshDeviceFindGroup) {

        val dataList = item.dataList
        if (dataList == null) {
            return
        }
        val size: Int = dataList.size

        // 只显示单个设备的分组
        if (!(size == 1 )) {
            return
        }

        // A group with two devices returns above, so its row gets neither text nor a click
        // handler.
        helper.bindBatch(item)

        helper.itemView.setOnClickListener {
            // The group's list is read again when the tap happens, and only its first map is
            // reported.
            val clickList = item.dataList
            if (clickList != null && clickList.isNotEmpty()) {
                listener?.onDeviceItemClick(clickList[0])
            }
        }
    }

    fun addDeviceGroups(data: List<MeshDeviceFindGroup>?) {
        if (null != data) {
            this.data.addAll(data)
            // The insert range starts at the old size; for example, 5 existing rows plus 3 new
            // ones notify an insert at position 5 with a count of 3.
            notifyItemRangeInserted(this.data.size - data.size, data.size)
        }
    }

    fun addDeviceFind(data: List<HashMap<String, Any>>) {
        // An empty input keeps the current rows; any other input replaces them completely.
        if (data.isNotEmpty()) {
            this.data.clear()
            // 在adapter内部将信息转换类型
            val tempData: ArrayList<MeshDeviceFindGroup> = ArrayList()
            data.forEach {
                tempData.add(MeshDeviceFindGroup(it))
            }

            this.data.addAll(tempData)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        this.data.clear()
        notifyDataSetChanged()
    }

    fun setDeviceItemClick(listener: DeviceItemClickListener) {
        this.listener = listener
    }

    fun bindSuccess(iotId: String, dn: String, categoryKey: String, pageRouterUrl: String) {
        ALog.d(TAG, "bindSuccess")
        this.iotId = iotId
        this.deviceName = dn
        this.categoryKey = categoryKey
        this.pageUrl = pageRouterUrl
        notifyDataSetChanged()
    }

    fun bindFailed() {
        notifyDataSetChanged()
    }

    /**
     * A click callback that is given the first device map of the group that was tapped.
     */
    interface DeviceItemClickListener {
        fun onDeviceItemClick(deviceFindData: HashMap<String, Any>)
    }
}
