/*
 * Loads, deletes and renames the selected home's virtual buttons over HTTP and keeps a local copy
 * of the list. Each request runs on an IO thread and delivers its response on the main thread.
 * Only a response code of 0 changes the list or notifies the view. The view is looked up through
 * view.get(), and the call is skipped when that returns null.
 */
package com.belderix.bta.page.device.home.virtualbtn

import com.belderix.bta.page.device.home.device.AbsDevicePresenter
import com.belderix.bta.utils.UserHomeCachHelper

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter

class UserHomeVirtualBtnPresenter(contactView: UserHomeVirtualBtnContract.View) :
    AbsDevicePresenter<UserHomeVirtualBtnContract.View>(contactView), UserHomeVirtualBtnContract.Presenter {

    override fun getVirtualBtnList() {
        HttpHelper.getService()?.getVirtualBtns(UserHomeCachHelper.userSelectHomeId())?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseListBean<VirtualBtnBean>>() {
                override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        // The list is replaced, not merged, so buttons missing from the response
                        // disappear. A null data or list leaves the list empty.
                        mBtnList.clear()
                        t.data?.list?.let { mBtnList.addAll(it) }
                        // Each button is also stored in the shared DeviceDataCenter map under its
                        // vid, which overwrites any earlier entry with the same vid.
                        mBtnList.forEach { DeviceDataCenter.getInstance().virtualBtnMapHashMap[it.vid] = it }
                        view.get()?.loadVirtualBtnList(mBtnList)
                    }
                }
            })
    }

    override fun loadMesh() {

    }

    /**
     * Shared by the fetch, delete and getBtnList paths. The view receives this same instance, so
     * later changes show up in what it holds.
     */
    private var mBtnList = ArrayList<VirtualBtnBean>()

    /**
     * All virtual_id values go in one request body under the key virtual_ids.
     */
    override fun deleteVirtualBtn(deviceList: List<VirtualBtnBean>) {
        var ids = ArrayList<Long>()
        deviceList.forEach {
            ids.add(it.virtual_id)
        }
        val maps = mutableMapOf<String, Any>()
        maps["virtual_ids"] = ids
        HttpHelper.getService()?.deleteVirtualBtn(maps)?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseBean<Any>>() {
                override fun onFinish(t: MXBaseBean<Any>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        // The local list is trimmed only after the server confirms the delete, and
                        // before the view is told.
                        removeDevice(ids)
                        view.get()?.delDeviceSuccess()
                    }
                }
            })
    }

    /**
     * Matches are collected first and removed afterwards, because removing from mBtnList while
     * iterating it would throw a ConcurrentModificationException.
     */
    private fun removeDevice(ids: ArrayList<Long>) {
        val delLists = ArrayList<VirtualBtnBean>()
        ids.forEach { dev_id ->
            mBtnList.forEach {
                if (dev_id.toLong() == it.virtual_id) {
                    delLists.add(it)
                }
            }
        }
        mBtnList.removeAll(delLists)
    }

    override fun updataCach() {

    }

    override fun doLoadMore() {

    }

    /**
     * The whole bean is sent as the update, and mBtnList is not changed here.
     */
    override fun rename(virtualBtnBean: VirtualBtnBean) {
        HttpHelper.getService()?.updateVirtualBtn(virtualBtnBean)?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseBean<Any>>() {
                override fun onFinish(t: MXBaseBean<Any>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        view.get()?.renameSuccess()
                    }
                }
            })
    }

    /**
     * Returns the live list itself, not a copy.
     */
    fun getBtnList(): ArrayList<VirtualBtnBean> {
        return mBtnList
    }
}
