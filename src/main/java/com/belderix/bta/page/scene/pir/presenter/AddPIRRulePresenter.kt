/*
 * Fetches the sensor rules that match one device, property identifier and value, and passes them
 * to observers through mDeviceAction. The presenter hands itself to the view given to its
 * constructor. Results are posted only after the request finishes and is moved to the main thread.
 */
package com.belderix.bta.page.scene.pir.presenter

import androidx.lifecycle.MutableLiveData

import com.belderix.bta.page.scene.base.BasePresenter
import com.belderix.bta.page.scene.base.BaseView

import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper

class AddPIRRulePresenter(view: BaseView<AddPIRRulePresenter>) : BasePresenter {
    var mDeviceAction = MutableLiveData<List<SensorRule>>()
    var mDeviceActionRemoved = MutableLiveData<Int>()

    init {
        view.setPresenter(this)
    }

    override fun die() {

    }


    /**
     * Nothing is sent when HttpHelper.getService() returns null. A response without data posts
     * null, so observers must handle both a list and null.
     */
    fun getDeviceAction(iotid: String, identifier: String, value: String) {
        HttpHelper.getService()?.getSensorRule(iotid, identifier, value)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseListBean<SensorRule>>() {
                override fun onFinish(t: MXBaseListBean<SensorRule>) {
                    super.onFinish(t)
                    if (t.data == null) {
                        mDeviceAction.postValue(null)
                    } else {
                        mDeviceAction.postValue(t.data!!.list)
                    }
                }
            })

    }

}
