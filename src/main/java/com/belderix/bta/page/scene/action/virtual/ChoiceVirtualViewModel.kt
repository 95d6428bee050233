/*
 * Loads the data a virtual-button choice screen needs and exposes each result through its own
 * LiveData: the account's first bound gateway, a device's thing abilities, and the virtual buttons
 * of the user's selected home. Each loader starts one asynchronous request and delivers its result
 * with postValue, so callers observe the LiveData instead of reading a return value. The gateway
 * and ability loaders post null on failure, which lets observers clear their state.
 */
package com.belderix.bta.page.scene.action.virtual

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.data.source.IntelligenceRepository
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.scene.data.ThingAbility
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.network.IoTCallbackAdapter
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import com.belderix.bta.utils.UserHomeCachHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData

class ChoiceVirtualViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the first bound gateway, or null when the query finds none or fails.
     */
    val ilopGetawayData = MutableLiveData<DeviceData>()

    val deviceThingAbilityList = MutableLiveData<List<ThingAbility>>()

    val virtualButtonList = MutableLiveData<List<VirtualBtnBean>>()


    fun findIlopGateway() {
        val params = mutableMapOf<String, Any>()
        params["thingType"] = "DEVICE"
        params["nodeType"] = "GATEWAY"
        params["owned"] = 1
        params["pageNo"] = 1
        // With a page size of 1, at most the first gateway comes back; total > 0 is taken as the
        // sign that data has an entry at index 0.
        params["pageSize"] = 1
        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", params, object : ApiDataCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                // A null payload posts nothing, so observers get no update in that case, unlike
                // the failure path.
                data?.let {
                    val obj = it as JSONObject
                    if (obj.getIntValue("total") > 0) {
                        // Re-serializes the first array entry to a JSON string and parses it into
                        // DeviceData.
                        val device: DeviceData = JSONObject.parseObject(obj.getJSONArray("data").getJSONObject(0).toJSONString(), DeviceData::class.java)
                        ilopGetawayData.postValue(device)
                    } else {
                        ilopGetawayData.postValue(null)
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                ilopGetawayData.postValue(null)
            }
        })
    }


    fun getThingAbility(iotId: String) {
        val intelligenceRepository = IntelligenceRepository.getInstance()
        // The result arrives through the adapter, which is built with the application context.
        intelligenceRepository.getSceneThingAbilityWithTSL(iotId, 2, object : IoTCallbackAdapter<ThingAbilityWithTsl>(
            getApplication()
        ) {

            override fun onResponse(thingAbilityWithTsl: ThingAbilityWithTsl) {
                deviceThingAbilityList.postValue(thingAbilityWithTsl.thingAbilities)
            }

            override fun onFailureOverrideThis(e: Exception) {
                // Runs the adapter's own failure handling first, then posts null so observers can
                // clear the ability list.
                super.onFailureOverrideThis(e)
                deviceThingAbilityList.postValue(null)
            }

        })
    }



    fun findVirtualList() {
        // If the service or the call result is null, no request is made and virtualButtonList
        // keeps its previous value; the home id is read at call time.
        HttpHelper.getService()?.getVirtualBtns(UserHomeCachHelper.userSelectHomeId())?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseListBean<VirtualBtnBean>>() {
                override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                    super.onFinish(t)
                    // Posts null when the response has no data or no list.
                    virtualButtonList.postValue(t.data?.list)
                }
            })
    }


}
