/*
 * Loads devices a scene can use, or things a scene can notify, one page at a time. It filters the
 * device pages, hands each page to the view, and fetches a device's ability description for its
 * property screen. The entry calls reset pageNum to 1 and set type, then fetchData reads pageNum,
 * type and mCreateType to build the request and filter the reply. loadMore reuses that same state,
 * so an entry call must come first. Replies that arrive after the presenter is destroyed are
 * dropped.
 */
package com.belderix.bta.page.scene.condition.device

import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.data.source.IntelligenceRepository
import com.belderix.bta.page.scene.base.BasePresenterImpl
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.data.DeviceSimple
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.network.IoTCallbackAdapter
import com.belderix.bta.page.scene.network.Response
import com.belderix.bta.utils.UserHomeCachHelper

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.SharedDeviceStorage

import qk.sdk.mesh.meshsdk.MeshHelper

class ChooseDevicePresenterImpl(val mView: ChooseDeviceContract.View) : BasePresenterImpl(), ChooseDeviceContract.Presenter {

    companion object {
        private const val TAG = "ChooseDevicePresenterImpl"

        /**
         * Values for `type` that decide which repository list fetchData asks for.
         */
        private const val device = 10
        private const val notice = 20
    }

    init {
        mView.setPresenter(this)
    }

    private var mFlowType = 0
    private var mCreateType = 0//创建场景类型
    /**
     * One-based page index: each entry call resets it to 1, loadMore raises it, and a failed later
     * page lowers it again so a retry asks for the same page.
     */
    private var pageNum = 1
    private val pageSize = 20
    /**
     * Set by the last entry call and reused by loadMore, so paging stays on the same list.
     */
    private var type = device

    override fun getSupportDeviceList(flowType: Int) {
        pageNum = 1
        mFlowType = flowType
        type = device
        fetchData()
    }

    /**
     * Unlike the one-argument overload, this also records createType, which decides how fetchData
     * filters the device list. The other overload keeps whatever mCreateType was set before.
     */
    override fun getSupportDeviceList(flowType: Int, createType: Int) {
        pageNum = 1
        mFlowType = flowType
        mCreateType = createType
        type = device
        fetchData()
    }

    override fun getSceneNoticeThingList() {
        pageNum = 1
        type = notice
        fetchData()
    }

    private fun fetchData() {
        if (type == device) {
            // Device branch: requests the page for the user's selected home.
            IntelligenceRepository.getInstance().getSceneThingList(pageNum, pageSize, 2, UserHomeCachHelper.userSelectHomeId(), object : IoTCallbackAdapter<Response<ArrayList<DeviceSimple>>>(null) {
                override fun onResponse(response: Response<ArrayList<DeviceSimple>>) {
                    // Without this guard a late reply would touch a view that is already gone.
                    if (isDestroyed) {
                        return
                    }
                    // Filtering goes through the iterator so entries can be removed in place while
                    // looping, and removed devices never reach the view.
                    val iterable = response.data.iterator()
                    while (iterable.hasNext()) {
                        val next = iterable.next()
                        //如果是网关，直接过滤掉
                        val mxProduct = ProductConfig.getMxProductByProductKey(next.productKey)
                        if (mxProduct != null && "GATEWAY" == mxProduct.node_type) {
                            iterable.remove()
                            continue
                        }
                        // Create types 7, 5, 6 and 8 keep only devices whose stored UUID maps to a
                        // provisioned mesh node. Every other type only drops shared devices.
                        if (!(mCreateType == 7 || mCreateType == 5 || mCreateType == 6 || mCreateType == 8)) {
                            if (next.iotId in SharedDeviceStorage.getSharedDevices()) {
                                iterable.remove()//如果是分享设备，直接过滤掉
                                continue
                            }
                        } else {
                            // 找不到 mesh 节点的设备过滤掉
                            val uuid = MXPreference.getUUIDByIotId(next.iotId)
                            if (uuid.isEmpty() || MeshHelper.getProvisionedNodeByUUID(uuid) == null) {
                                iterable.remove()
                                continue
                            }
                        }
                        // A group's master device is renamed to the group name and flagged
                        // isGroup, so the check below keeps it.
                        val mxGroupNode = DeviceDataCenter.getInstance().groupMasterNodeHashMap[next.iotId]
                        if (mxGroupNode != null) {
                            next.nickName = mxGroupNode.groupName
                            next.isGroup = true
                        }
                        // 已分组的子设备移除，只显示分组的master设备和未分组的设备
                        if (DeviceDataCenter.getInstance().groupNodeIotIdList.contains(next.iotId) && !next.isGroup) {
                            iterable.remove()
                        }
                    }
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageNum > 1) {
                        mView.appendDeviceList(response.data)
                    } else {
                        mView.updateDeviceList(response.data)
                    }
                    // The end test uses the server's total, not the filtered count. With total 45:
                    // page 2 gives 40 < 45, so more can load; page 3 gives 60 ≥ 45, so allLoaded
                    // fires.
                    if (pageNum * pageSize >= response.total) {
                        mView.allLoaded()
                    }
                }

                override fun onFailureOverrideThis(e: java.lang.Exception) {
                    if (isDestroyed) {
                        return
                    }
                    // Undoes loadMore's increment so the next loadMore asks for the failed page
                    // again.
                    if (pageNum > 1) pageNum--
                    super.onFailureOverrideThis(e)
                    mView.getDataError(e)
                }
            })
        } else {
            // Notice branch: the reply is shown as received, with no filtering.
            IntelligenceRepository.getInstance().getSceneNoticeThingList(pageNum, pageSize, true, object : IoTCallbackAdapter<Response<List<DeviceSimple>>>(mView.context) {
                override fun onResponse(response: Response<List<DeviceSimple>>) {
                    if (isDestroyed) {
                        return
                    }
                    if (pageNum > 1) {
                        mView.appendDeviceList(response.data)
                    } else {
                        mView.updateDeviceList(response.data)
                    }

                    if (pageNum * pageSize >= response.total) {
                        mView.allLoaded()
                    }
                }

                override fun onFailureOverrideThis(e: java.lang.Exception) {
                    if (isDestroyed) {
                        return
                    }
                    if (pageNum > 1) pageNum--
                    super.onFailureOverrideThis(e)
                    mView.getDataError(e)
                }
            })
        }
    }

    override fun loadMore() {
        pageNum++
        fetchData()
    }

    /**
     * Checks the host activity's cache first and shows a hit at once, with no loading indicator.
     * On a miss it fetches the abilities, stores them in that cache and then shows them.
     */
    override fun getDeviceTsl(iotId: String, flowType: Int) {
        var mThingAbility: ThingAbilityWithTsl? = null
        if (mView.context is SceneBaseCreateActivity) {
            mThingAbility = (mView.context as SceneBaseCreateActivity).findThingAbilityWithTsl(iotId, flowType)
        }
        if (mThingAbility != null) {
            mView.showDeviceProperty(iotId, mThingAbility)
            return
        }
        mView.showLoading()
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, flowType, object : IoTCallbackAdapter<ThingAbilityWithTsl>(mView.context) {
            override fun onResponse(response: ThingAbilityWithTsl) {
                if (isDestroyed) {
                    return
                }
                mView.dismissLoading()
                if (mView.context is SceneBaseCreateActivity) {
                    (mView.context as SceneBaseCreateActivity).addThingAbilityWithTsl(iotId, flowType, response)
                }
                mView.showDeviceProperty(iotId, response)
            }

            // On failure the loading indicator is dismissed and no property screen is shown.
            override fun onFailureOverrideThis(e: java.lang.Exception) {
                if (isDestroyed) {
                    return
                }
                super.onFailureOverrideThis(e)
                mView.dismissLoading()
            }
        })
    }
}
