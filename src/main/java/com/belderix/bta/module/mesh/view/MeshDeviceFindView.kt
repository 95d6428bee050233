/*
 * Callbacks a mesh device-discovery screen implements: setup hooks, lookup results or a failure
 * code, and scan results or a failure message.
 */
package com.belderix.bta.module.mesh.view

import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.module.base.DeviceBaseView

interface MeshDeviceFindView : DeviceBaseView {
    fun initAdapter()
    fun onDeviceFindSuccess(deviceFindDataList: ArrayList<HashMap<String,Any>>)
    fun onDeviceFindFailed(code : Int)
    fun initView()
    fun initData()
    fun onScan(distributionData: DistributionData)
    fun onScanFail(msg: String)
}
