/*
 * Keeps the home screen's device list and user profile, and reports changes through LiveData.
 * getMyDevice runs after a login check and fetches the list for the current tab type, which
 * setTabPosition sets. It fills deviceData and then queries each device's PowerSwitch through the
 * IoT API client, posting that row's index to deviceItemChanged as each answer arrives. openPanel
 * fetches the panel info and prepares the H5 module, then entrePannel opens the cached main page
 * with the device's parameters. setProperties flips a device's power switch through PanelDevice,
 * and getMineInfo loads the profile and stores it.
 */
package com.belderix.bta.page.home.cooking.fragment.vm

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean
import com.belderix.bta.utils.PluginUnitUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import belderix.sdk.ilop.belderix_component.H5Load.CallBackH5
import belderix.sdk.ilop.belderix_component.H5Load.H5ModuleEntranceUtil
import belderix.sdk.ilop.belderix_component.H5Load.H5LocalCacheUtil
import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo
import belderix.sdk.ilop.belderix_component.H5Load.bean.H5Result
import belderix.sdk.ilop.belderix_component.exts.checkLoginAndDo
import belderix.sdk.ilop.belderix_component.exts.runMain
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MyDeviceBean
import belderix.sdk.ilop.belderix_component.http.bean.MyDeviceRes
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import belderix.sdk.ilop.belderix_component.http.bean.req.MyDeviceReq
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import org.json.JSONObject

class MainVM : ViewModel() {
    companion object {
        /**
         * These values are written to req.cate_type and stamped onto each fetched device as mType;
         * setTabPosition maps tab 0 to TYPE_KITCHEN and tab 1 to TYPE_SAFE.
         */
        const val TYPE_KITCHEN = 1
        const val TYPE_SAFE = 2
    }

    private var pageNo = 1
    /**
     * The same request object is reused on every getMyDevice call, and only cate_type is rewritten
     * there, so the other constructor arguments stay as set here.
     */
    private var req = MyDeviceReq(1, pageNo, 80)
    /**
     * This is the accumulated device list. It is cleared on logout, on a non-zero response code,
     * or when the response reports page_no 1; in all other cases new rows are appended.
     */
    val deviceData = mutableListOf<MyDeviceBean>()
    /**
     * Always posted as true, so it only signals a change; observers must reread deviceData.
     */
    val deviceDataChanged = MutableLiveData<Boolean>()
    /**
     * Holds the deviceData index of a row whose powerSwitch has just been updated.
     */
    val deviceItemChanged = MutableLiveData<Int>()
    val personInfo = MutableLiveData<PersonalInfo>()
    private var mIoTAPIClient: IoTAPIClient

    /**
     * 1:厨房电器  2:智能安防
     */
    private var type = TYPE_KITCHEN

    init {
        // One client sends every property query that this ViewModel issues.
        mIoTAPIClient = IoTAPIClientFactory().client
    }

    fun getMyDevice() {
        checkLoginAndDo {
            if (!it) {
                deviceData.clear()
                deviceDataChanged.postValue(true)
                return@checkLoginAndDo
            }
            // Captures the type now, so devices are tagged with the tab that was active when the
            // request was sent, even if setTabPosition changes type before the response arrives.
            val oldType = type
            req.cate_type = type
            // If no service is available, the call ends here and deviceDataChanged is not posted.
            val cookingService = HttpHelper.getCookingService() ?: return@checkLoginAndDo
            cookingService.fetchDeviceList(req.toMap())?.compose(SchedulerUtils.ioToMain())?.subscribe(object : BaseObserver<MXBaseBean<MyDeviceRes>>() {
                override fun onFinish(t: MXBaseBean<MyDeviceRes>) {
                    super.onFinish(t)
                    // A failed response empties the list instead of keeping rows that may belong
                    // to another tab.
                    if (t.code != 0) {
                        deviceData.clear()
                        deviceDataChanged.postValue(true)
                        return
                    }
                    // Only a first page replaces the list; any other page is appended. A missing
                    // page or page_no compares unequal to 1, so those rows are appended too.
                    if (t.data?.page?.page_no == 1) {
                        deviceData.clear()
                    }
                    t.data?.list?.let {
                        it.forEach { d ->
                            d.mType = oldType
                        }
                        deviceData.addAll(it)
                    }
                    deviceDataChanged.postValue(true)

                    // Status queries are sent for the whole list, including rows kept from earlier
                    // pages.
                    getDeviceInfoByAli(deviceData)
                }
            })
        }
    }

    /**
     * 通过AliSDK 获取设备信息
     */
    internal fun getDeviceInfoByAli(dats: List<MyDeviceBean>?) {
        if (dats.isNullOrEmpty()) return
        dats.forEachIndexed { index, deviceBean ->
            getDeviceStatus(deviceBean, index)
        }
    }

    /**
     * Requests the device's properties with API version 1.0.4, which overrides the base builder's
     * 1.0.1, and copies PowerSwitch.value into the bean. The index lets observers redraw a single
     * row.
     */
    private fun getDeviceStatus(bean: MyDeviceBean, index: Int) {
        val apiParams = hashMapOf<String, String>()
        apiParams["iotId"] = bean.iot_id

        // 构造阿里云IOT  Request
        val request = getBaseIoTRequestBuilder()
            .setApiVersion("1.0.4")
            .setPath("/thing/properties/get")
            .setParams(apiParams)
            .build()

        // 调用SDK发送请求
        mIoTAPIClient.send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, e: Exception?) {
            }

            override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
                if (response == null) return
                try {
                    // Expects the data as an org.json JSONObject that contains PowerSwitch.value.
                    // A missing key or any other shape throws and is caught below, and the bean is
                    // left unchanged.
                    val data = response.data as JSONObject
                    val powerSwitch = data.getJSONObject("PowerSwitch").getInt("value")
                    Log.e("xwk", "powerSwitch:$powerSwitch,index:$index")
                    bean.powerSwitch = powerSwitch
                    // LiveData.setValue must be called on the main thread, which is why the update
                    // goes through runMain.
                    runMain {
                        deviceItemChanged.value = index
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })

    }

    /**
     * Shared base for requests: iotAuth authentication and a default API version of 1.0.1, which
     * callers can override.
     */
    private fun getBaseIoTRequestBuilder(): IoTRequestBuilder = IoTRequestBuilder().setAuthType("iotAuth").setApiVersion("1.0.1")


    /**
     * Fetches panel info for the product, passing the current time string. On code 0, the H5
     * module is prepared with a progress indicator around the load, and entrePannel opens it on
     * success. On any other code, it still calls entrePannel, which opens only if a local cache
     * for the product exists, and shows the server message.
     */
    fun openPanel(activity: BaseActivity, mDeviceBean: MyDeviceBean) {
        checkLoginAndDo {
            if (!it) return@checkLoginAndDo
            val panelInfo = HttpHelper.getService()?.getPanelInfo(TimeUtils.getNowString(), mDeviceBean.product_key)
            panelInfo?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : BaseObserver<MXBaseBean<DevicePanelInfo>>() {
                override fun onFinish(bean: MXBaseBean<DevicePanelInfo>) {
                    super.onFinish(bean)
                    if (bean.code == 0) {
                        val data = bean.data!!
                        data.procuctKey = mDeviceBean.product_key
                        H5ModuleEntranceUtil.entranceH5(data, object : CallBackH5 {
                            override fun onBefore() {
                                activity.showProgress()
                            }

                            override fun onAfter() {
                                activity.disProgress()
                            }

                            override fun onResponse(result: H5Result) {
                                if (result.isSuccess) {
                                    entrePannel(activity, mDeviceBean)
                                } else {
                                    ToastUtils.showShort(result.message)
                                }
                            }

                            override fun onError() {
                            }
                        })
                    } else {
                        entrePannel(activity, mDeviceBean)
                        ToastUtils.showShort(bean.message)
                    }
                }
            })
        }
    }

    /**
     *h5面板
     */
    internal fun entrePannel(context: Activity, device: MyDeviceBean) {
        // The panel opens only when a local H5 cache with a main page exists for the product key;
        // otherwise the method returns without any message.
        val h5ModuleLocalCache = H5LocalCacheUtil.getH5ModuleLocalCache(device.product_key)
        var mainPage = null as String?
        if (h5ModuleLocalCache != null) {
            mainPage = h5ModuleLocalCache.mainPage
        }
        if (mainPage != null) {
            val bundle = Bundle().apply {
                putString("panel_iotid", device.iot_id)
                putString("panel_device_category_key", device.category_extend)
                putString("panel_product_key", device.product_key)
                // Status is bundled as a serializable object built from the list entry's current
                // values.
                putSerializable("panel_status", DeviceStatusForPanelBean(device.iot_id, device.device_online, device.localStatus))
                putInt("panel_owner", device.share_type)
            }
            // Example: iot_id A1, product_key P2, category_id 7 and owner 1 give
            // "?&iotId=A1&productKey=P2&category_id=7&isOwner=1", which is appended to the main
            // page URL. Note that isOwner comes from owner, while panel_owner comes from
            // share_type.
            val params = "?&iotId=${device.iot_id}&productKey=${device.product_key}&category_id=${device.category_id}&isOwner=${device.owner}"
            bundle.putString("panel_url", mainPage + params)
            PluginUnitUtils.OpenPluginUnit(context, "belderix://com.belderix.bta/page/device/mx_panel", bundle)
        }
    }

    /**
     * Posts the profile, saves it in preferences, and stores its phone number as the user account.
     * A response without data changes nothing.
     */
    fun getMineInfo() {
        checkLoginAndDo {
            if (!it) return@checkLoginAndDo
            HttpHelper.getService()!!.getPersonalInfo().compose(SchedulerUtils.ioToMain()).subscribe(object : BaseObserver<MXBaseBean<PersonalInfo>>() {
                override fun onFinish(personalInfoMXBean: MXBaseBean<PersonalInfo>) {
                    super.onFinish(personalInfoMXBean)
                    if (personalInfoMXBean.data != null) {
                        personInfo.postValue(personalInfoMXBean.data)
                        MXPreference.setPersonalInfo(personalInfoMXBean.data!!)
                        MXPreference.setUserAccount(personalInfoMXBean.data!!.phone)
                    }
                }
            })
        }
    }

    /**
     * 反转powerSwitch
     * @param bean
     * @param callback
     */
    fun setProperties(bean: MyDeviceBean, callback: () -> Unit) {

        //修改数据
        val dataProperties = HashMap<String, Any>()
        // The flipped value is kept locally and written to the bean only after the SDK reports
        // completion, so a call that does not complete leaves the shown state unchanged.
        val powerSwitchReverse = bean.powerReverse()
        dataProperties["PowerSwitch"] = powerSwitchReverse

        //arguments
        val arguments = HashMap<String, Any>()
        arguments["iotId"] = bean.iot_id
        arguments["items"] = dataProperties
        // fastjson turns this into a single JSON object holding iotId and an items object with
        // PowerSwitch.
        val argument = JSON.toJSONString(arguments)

        //远程更新 PanelDevice 设备信息
        val panelDevice = PanelDevice(bean.iot_id)
        // A new PanelDevice is built on every call. init runs only when isInit is false, with the
        // no-op SetPropertiesCallback, and setProperties is issued right after it without waiting
        // for init to finish.
        if (!panelDevice.isInit) {
            panelDevice.init(null, SetPropertiesCallback)
        }
        panelDevice.setProperties(argument, object : IPanelCallback {
            override fun onComplete(isCompleted: Boolean, itm: Any?) {
                if (isCompleted) {
                    bean.powerSwitch = powerSwitchReverse
                    // The SDK answers on its own thread; the callback redraws a row.
                    runMain { callback() }
                }
            }

        })
    }

    /**
     * tab切换
     */
    fun setTabPosition(position: Int) {
        // Only positions 0 and 1 change the type; any other position keeps the current one. The
        // new type takes effect on the next getMyDevice call.
        when (position) {
            0 -> {
                type = TYPE_KITCHEN
            }
            1 -> {
                type = TYPE_SAFE
            }
            else -> {
            }
        }
    }
}
