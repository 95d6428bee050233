/*
 * Sends the create, delete, update and fetch requests for virtual buttons and publishes the
 * outcomes through LiveData fields that the view observes. Each request runs through
 * SchedulerUtils.ioToMain, and a response code of 0 counts as success. On success, create posts
 * the returned bean, fetch posts the rule, and delete and update post an EDIT_TYPE constant on
 * mBtnStatus. Any other code posts the server message to mBtnStatusMessage, which all four calls
 * share. If HttpHelper.getService() returns null, the safe-call chain ends and nothing is posted.
 */
package com.belderix.bta.page.scene.virtualbtn.presenter

import androidx.lifecycle.MutableLiveData

import com.belderix.bta.page.scene.base.BasePresenter
import com.belderix.bta.page.scene.base.BaseView

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnRule
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper

class VirtualBtnPresenter(val view: BaseView<VirtualBtnPresenter>) : BasePresenter {
    var mVirtualBtnBean: MutableLiveData<VirtualBtnBean>
    /**
     * Holds EDIT_TYPE_DEL or EDIT_TYPE_UPD, so a single observer can tell which edit finished.
     */
    var mBtnStatus: MutableLiveData<Int>
    /**
     * Nullable, because the server message may be absent and is posted as it comes.
     */
    var mBtnStatusMessage: MutableLiveData<String?>
    var mVirtualBtnRule: MutableLiveData<VirtualBtnRule>

    companion object {
        val EDIT_TYPE_DEL = 0
        val EDIT_TYPE_UPD = 1
    }

    init {
        view.setPresenter(this)
        mVirtualBtnBean = MutableLiveData()
        mBtnStatus = MutableLiveData()
        mBtnStatusMessage = MutableLiveData()
        mVirtualBtnRule = MutableLiveData()
    }

    /**
     * The four arguments go into the request map under the keys below, and the new button comes
     * back in mVirtualBtnBean.
     */
    fun addVirtualBtn(homeId: String, name: String, icon: String, color: String) {
        val map: MutableMap<String, String> = mutableMapOf(
            "homeid" to homeId,
            "name" to name,
            "icon" to icon,
            "label_color" to color
        )
        HttpHelper.getService()?.addVirtualBtn(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<VirtualBtnBean?>>() {
                override fun onFinish(t: MXBaseBean<VirtualBtnBean?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        // postValue can be called from any thread. If two posts arrive before the
                        // main thread runs, only the last one reaches observers.
                        mVirtualBtnBean.postValue(t.data)
                    } else {
                        mBtnStatusMessage.postValue(t.message)
                    }
                }
            })
    }

    fun delVirtualBtn(virtualId: Long) {
        // The request field takes a list of ids, so the single id is wrapped, for example 42
        // becomes [42].
        val list: MutableList<Long> = arrayListOf()
        list.add(virtualId)
        val map = mutableMapOf<String, Any>("virtual_ids" to list)
        HttpHelper.getService()?.deleteVirtualBtn(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        mBtnStatus.postValue(EDIT_TYPE_DEL)
                    } else {
                        mBtnStatusMessage.postValue(t.message)
                    }
                }
            })
    }

    fun updateVirtualBtn(name: String, virtualId: Long, icon: String, label_color: String) {
        // Unlike add, update sends a VirtualBtnBean as the body rather than a string map.
        val virtualBtnBean = VirtualBtnBean(name, icon, label_color, virtualId)
        HttpHelper.getService()?.updateVirtualBtn(virtualBtnBean)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        mBtnStatus.postValue(EDIT_TYPE_UPD)
                    } else {
                        mBtnStatusMessage.postValue(t.message)
                    }
                }
            })
    }

    /**
     * On success the button's rule arrives in mVirtualBtnRule, whose actions the rule adapter
     * shows.
     */
    fun getVirtualBtnInfo(virtualId: Long) {
        HttpHelper.getService()?.getVirtualBtnInfo(virtualId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<VirtualBtnRule?>>() {
                override fun onFinish(t: MXBaseBean<VirtualBtnRule?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        mVirtualBtnRule.postValue(t.data)
                    } else {
                        mBtnStatusMessage.postValue(t.message)
                    }
                }
            })
    }

    override fun die() {

    }
}
