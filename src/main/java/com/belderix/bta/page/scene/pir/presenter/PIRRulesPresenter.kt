/*
 * Backs a PIR rules screen with three independent requests, each reporting through its own
 * LiveData. getTsl turns a device's linkage conditions into one TslIdentifier per spec entry.
 * getDeviceAction gathers rule lists across several calls and posts them as one batch.
 * updateRuleButtonName renames a rule button and posts the response code. deviceActionList and
 * ruleResponseCount hold batch state shared by every getDeviceAction call, so a batch is posted
 * only when the counter reaches the count passed in.
 */
package com.belderix.bta.page.scene.pir.presenter

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.belderix.bta.base.ApiDataCallBack

import java.util.ArrayList

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper

class PIRRulesPresenter {
    private val TAG = "PIRRulesPresenter"

    var mTsls = MutableLiveData<ArrayList<TslIdentifier>>()
    var mDeviceAction = MutableLiveData<ArrayList<List<SensorRule>>>()
    /**
     * Counts finished getDeviceAction responses since the last batch post, including responses
     * with no data. It is public, so outside code can read or change it.
     */
    var ruleResponseCount: Int = 0
    // Rule lists collected from the responses of getDeviceAction
    private val deviceActionList: ArrayList<List<SensorRule>> by lazy {
        arrayListOf()
    }
    /**
     * Holds the response code of the latest updateRuleButtonName call.
     */
    var ruleButtonResult = MutableLiveData<Int>()

    /**
     * For example, a condition whose specs map is {0: off, 1: on} yields two TslIdentifier
     * entries, each carrying specs.size = 2. Failures only log, leaving mTsls unchanged.
     */
    fun getTsl(iotId: String) {
        MXIlopHelper.findLinkageCond(iotId, object : ApiDataCallBack<List<LinkageCond>>() {
            override fun onSuccess(data: List<LinkageCond>?) {
                val identifiers = arrayListOf<TslIdentifier>()
                data?.forEach { linkageCond ->
                    val specs = linkageCond.dataType.specs
                    specs?.forEach { entry ->
                        val name = entry.key
                        val value = entry.value
                        identifiers.add(
                            TslIdentifier(
                                iotId,
                                linkageCond.identifier,
                                linkageCond.name,
                                name,
                                value,
                                linkageCond.opCode,
                                specs.size
                            )
                        )
                    }
                }
                // An empty list is posted when data is null or when no condition has specs.
                mTsls.postValue(identifiers)
            }

            override fun onFail(code: Int, msg: String?) {
                Log.e(TAG, msg.toString())
            }
        })
    }

    /**
     * Every response raises the shared counter, even one without data, so a batch of three where
     * one response lacks data posts only two lists. No request is made and nothing is counted when
     * HttpHelper.getService() returns null.
     */
    fun getDeviceAction(updateRuleItemCount: Int, iotid: String, identifier: String, value: String) {
        HttpHelper.getService()?.getSensorRule(iotid, identifier, value)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseListBean<SensorRule>>() {
                override fun onFinish(t: MXBaseListBean<SensorRule>) {
                    ruleResponseCount++
                    super.onFinish(t)
                    if (t.data != null)
                        // When data is present, its list must be non-null.
                        deviceActionList.add(t.data!!.list!!)
                    // With updateRuleItemCount = 3, the third response posts and resets the
                    // counter. Lists arrive in response order; a copy is posted and the list is
                    // cleared so the next batch starts empty.
                    if (ruleResponseCount >= updateRuleItemCount){
                        mDeviceAction.postValue(ArrayList(deviceActionList))
                        deviceActionList.clear()
                        ruleResponseCount = 0
                    }
                }
            })
    }

    fun updateRuleButtonName(
        iotid: String,
        identifier: String,
        name: String,
    ) {
        // The three values are sent as a map keyed iotid, identifier and name. The response code
        // is posted whatever its value.
        HttpHelper.getService()?.updateRuleButtonName(
            mutableMapOf(
                Pair("iotid", iotid),
                Pair("identifier", identifier),
                Pair("name", name),
            )
        )?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any>>() {
                override fun onFinish(t: MXBaseBean<Any>) {
                    super.onFinish(t)
                    ruleButtonResult.postValue(t.code)
                }
            })
    }

}
