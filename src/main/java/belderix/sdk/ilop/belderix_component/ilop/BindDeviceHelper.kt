/*
 * Binds a mesh device first to the ilop cloud and then to the belderix server, and reports the
 * result through LiveData fields shared by this singleton. bindDeviceToCloud can first activate
 * the device through GatewayHelper. It then calls realBindDevice, which observes
 * mBindDeviceLiveData and starts bindMeshDeviceToILop, whose response is posted to that LiveData.
 * The observer reports the firmware version, removes and then re-creates the iotId's belderix
 * binding, and posts a coded BindToIlopResult to mBindDeviceResult. Every post and observe goes
 * through nullable fields that onDestroy clears, so create has to run before a bind, and
 * getProductInfoByPK is a separate lookup that returns a product id through a callback.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.location.Location
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool
import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.network.BaseApiClient

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.ilop.bean.BindSuccessBean
import belderix.sdk.ilop.belderix_component.ilop.bean.BindToIlopResult
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceRegResult
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback

object BindDeviceHelper {
    /**
     *创建MutableLiveData
     */
    fun create(){
        if (mBindDeviceLiveData == null)
            mBindDeviceLiveData = MutableLiveData()
        if (mBindDeviceResult == null)
            mBindDeviceResult = MutableLiveData()
    }
    private val TAG = "BindDeviceHelper"
    var mBindDeviceLiveData: MutableLiveData<BindToIlopResult>? = null
    var mBindDeviceResult: MutableLiveData<BindToIlopResult>? = null
    var mGetProductByPK: MutableLiveData<DistributionData>? = null


    /**
     * 1. 如果需要注册网关，先通过网关在飞燕激活上线设备，然后再绑定到飞燕，最后再绑定到mxchip服务器
     * 2. 否则直接绑定到飞燕和mxchip服务器
     */
    fun bindDeviceToCloud(owner: LifecycleOwner, key: String, uuid: String, meshAddress: String, result: HashMap<String, Any>, location: Location?, identityId: String, isNeedRegisterGW: Boolean){
        if (isNeedRegisterGW) {//需要先通过网关在飞燕激活上线设备，再进行绑定
            // The observer is registered before addDeviceByGW starts so its result is not missed.
            // It is removed on a non-empty result, or by the next bind after an empty or null
            // list has posted -100. The list held from an earlier bind is not handled again.
            val staleData = GatewayHelper.mAddDeviceData?.value
            GatewayHelper.mAddDeviceData?.removeObservers(owner)
            GatewayHelper.mAddDeviceData?.observe(owner,object :Observer<ArrayList<DeviceRegResult.RegDeviceInfo>>{
                override fun onChanged(data: ArrayList<DeviceRegResult.RegDeviceInfo>?) {
                    // LiveData delivers its current value to a newly added observer, so this
                    // identity check skips that replay.
                    if (data != null && data === staleData) return
                    if (data != null && data.size>0){
                        CommonUtil.printLog(TAG,"===>在飞燕激活上线设备成功 mesh addDeviceByGW ,pk:${data[0].productKey},dn:${data[0].deviceName}")
                        GatewayHelper.mAddDeviceData?.removeObservers(owner)
                        realBindDevice(owner, uuid, meshAddress, result, location)
                    }else{
                        // The observer is kept after a null or empty list, so a later non-empty
                        // post from the gateway can still start the bind.
                        BindDeviceHelper.mBindDeviceResult?.postValue(BindToIlopResult(-100))
                    }
                }
            })
            CommonUtil.printLog(TAG,"===>开始到飞燕激活上线设备---pk->${result["pk"]},dn->${result["dn"]},ps->${result["ps"]}")
            // A null dn or ps reaches addDeviceByGW as the text "null", because toString on a null
            // Any? returns that string. Without pk, nothing is sent and the observer waits.
            if (result["pk"] != null)
                GatewayHelper.addDeviceByGW(owner,result["pk"].toString(),result["dn"].toString(),result["ps"].toString())
        }else{
            realBindDevice(owner, uuid, meshAddress, result, location)
        }
    }

    /**
     * 1.绑定设备到飞燕
     * 2.绑定设备到mxchip
     */
    private fun realBindDevice(owner: LifecycleOwner, uuid: String, meshAddress: String, result: HashMap<String, Any>, location: Location?) {
        // A non-null field is replaced with a fresh instance, so it holds no value from an earlier
        // bind. Otherwise observe would immediately replay that value instead of waiting for this
        // bind's response.
        if (mBindDeviceLiveData != null) mBindDeviceLiveData = MutableLiveData()
        BindDeviceHelper.mBindDeviceLiveData?.observe(owner,object : Observer<BindToIlopResult> {
            override fun onChanged(data: BindToIlopResult?) {
                CommonUtil.printLog(TAG,"===>绑定设备到飞燕成功，继续绑定设备到mxchip")
                val iotId = data?.iotId
                // A null result (posted on every ilop failure path) or a blank iotId goes to the
                // else branch.
                if (data != null && iotId != null && iotId.isNotEmpty()) {
                    val params: MutableMap<String, String> = HashMap()
                    params["iotid"] = iotId
                    // The version report runs on the pool in parallel with the belderix calls, and
                    // its outcome does not affect the result code.
                    ThreadPool.DefaultThreadPool.getInstance().submit { getVersionToIlopCloud(uuid, data.iotId) }
                    // The belderix binding for this iotid is removed first. The new bind is sent
                    // from onFinish without checking the unbind code.
                    HttpHelper.service?.unbindDevice(params)
                            ?.compose(SchedulerUtils.ioToMain())
                            ?.subscribe(object : BaseObserver<MXBaseBean<MXEmptyBean>>(){
                                override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
                                    super.onFinish(t)
                                    val nickName = MXPreference.getCurrentDeviceNickName()
                                    val latitude = CommonUtil.subStr(location?.latitude?.toString(), 16)
                                    val longitude = CommonUtil.subStr(location?.longitude?.toString(), 16)
                                    // result must hold String values under pk, ps, dn and ds,
                                    // because a missing key or another type makes these casts
                                    // throw. The deviceName here is the dn that
                                    // bindMeshDeviceToILop copied into the result.
                                    HttpHelper.service?.bindDevice(BindDevice(MXPreference.getCurrentHomeId(), nickName, data.iotId ?: "", uuid, meshAddress, result["pk"] as String, result["ps"] as String, result["dn"] as String, result["ds"] as String, latitude, longitude, data.deviceName))
                                            ?.compose(SchedulerUtils.ioToMain())
                                            ?.subscribe(object : BaseObserver<MXBaseBean<BindDevice>>() {
                                                override fun onFinish(t: MXBaseBean<BindDevice>) {
                                                    super.onFinish(t)
                                                    if (t.code == 0) {
                                                        // Result codes: 200 means both binds succeeded, -101
                                                        // means the belderix bind failed, and -100 means the
                                                        // ilop step failed.
                                                        data.code = 200
                                                        mBindDeviceResult?.postValue(data)
                                                        // The iotId-to-uuid mapping is stored only after a
                                                        // successful belderix bind.
                                                        MXPreference.setIotIdBindUUID(data.iotId, uuid)
                                                        // Removing the observer after a coded result means a
                                                        // later post to this LiveData is not handled by this
                                                        // bind.
                                                        mBindDeviceLiveData?.removeObservers(owner)
                                                        EventBus.getDefault().post(BindSuccessBean(true))
                                                    } else {
                                                        data.code = -101
                                                        mBindDeviceResult?.postValue(data)
                                                        mBindDeviceLiveData?.removeObservers(owner)
                                                    }
                                                }

                                            })


                                }

                            })
                } else {
                    // When the ilop step posted null, data?.code is skipped and null itself is
                    // posted. Observers of mBindDeviceResult therefore get null rather than a -100
                    // result in that case.
                    data?.code = -100
                    mBindDeviceResult?.postValue(data)
                    mBindDeviceLiveData?.removeObservers(owner)
                }
            }

        })
        CommonUtil.printLog(TAG,"===>开始绑定设备到飞燕成功")
        // Without pk, no ilop request is made and the observer above stays registered without a
        // result.
        if (result["pk"] != null)
            bindMeshDeviceToILop(result["pk"] as String,result["dn"] as String,MXPreference.getCurrentHomeId())
    }

    private fun getVersionToIlopCloud(uuid: String,iotId: String?) {
        // Only "0005" is read from the mesh result. A missing key does nothing, and an empty value
        // logs an error without reporting.
        MeshSDK.getDeviceVersion(uuid, object : MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                Log.d(TAG, "getVersion->$result")
                if (result.containsKey("0005")) {
                    if (TextUtils.isEmpty(result["0005"].toString())) {
                        Log.e(TAG, "getVersion--> version is empty")
                        return
                    }
                    val version: String = MeshSDK.generateVersionName(result["0005"].toString())
                    val map: MutableMap<String, Any?> = HashMap()
                    map["iotId"] = iotId
                    map["version"] = version
                    // The null last argument means no callback, so a failed version report is not
                    // seen here.
                    BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", map, null)

                }
            }
        })
    }

    /**
     * mesh设备绑定到飞燕服务器
     */
    fun bindMeshDeviceToILop(pk: String, dn: String, homeId: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["productKey"] = pk
        params["deviceName"] = dn
        params["homeId"] = homeId
        val request = IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params)
                .build()
        // Every outcome ends in a post to mBindDeviceLiveData, either a parsed result or null, and
        // that post drives the observer in realBindDevice.
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                e.printStackTrace()
                CommonUtil.printLog(TAG, "bindDeviceInternal onFailure:+" + e.message)
                // Null signals failure: the realBindDevice observer turns it into the -100 path.
                mBindDeviceLiveData?.postValue(null)
            }

            override fun onResponse(ioTRequest: IoTRequest, ioTResponse: IoTResponse) {
                if (ioTResponse.code == 200) {
                    CommonUtil.printLog(TAG, "bindMeshDeviceToILop success:" + ioTResponse.data)
                    // dn is copied onto the parsed result so that realBindDevice can pass it to
                    // the belderix bind as the device name.
                    mBindDeviceLiveData?.postValue(JsonUtil.fromJson(ioTResponse.data.toString(), BindToIlopResult::class.java)
                            .also { it.deviceName = dn }
                    )
                } else if ((ioTResponse.code == 2064 || ioTResponse.code == 28817 || ioTResponse.code == 28816) && ProductConfig.getMxProductByProductKey(pk).sharing_mode == 1) {
                    // 设备已被绑定时先解绑，成功后重新绑定
                    class RebindObserver : BaseObserver<MXBaseBean<MXEmptyBean>>(){
                        override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
                            super.onFinish(t)
                            if (t.code == 0){
                                // This retries the full ilop bind after a successful unbind. If
                                // the same codes come back, the unbind-and-retry cycle runs again.
                                bindMeshDeviceToILop(pk, dn, homeId)
                            } else {
                                // A failed unbind ends the bind with the same null failure signal
                                // as other errors.
                                mBindDeviceLiveData?.postValue(null)
                            }
                        }

                    }

                    // This branch runs only for the three listed codes, and only when
                    // ProductConfig marks the product with sharing_mode 1. The device is then
                    // unbound on ilop through the belderix service before retrying.
                    HttpHelper.service?.unBindIlopDevice(mutableMapOf("product_key" to pk, "device_name" to dn))
                            ?.compose(SchedulerUtils.ioToMain())
                            ?.subscribeWith(RebindObserver())
                } else {
                    mBindDeviceLiveData?.postValue(null)
                }
            }
        })
    }

    //根据pk获取product_id
    fun getProductInfoByPK(pk: String, callback: StringCallback) {
        // An empty pk returns without calling the callback, so callers get no result rather than
        // an error.
        if (TextUtils.isEmpty(pk))
            return
        val params: MutableMap<String, Any> = HashMap()
        params["productkey"] = pk
        val request = IoTRequestBuilder()
                .setApiVersion("1.1.4") //接口版本
                .setPath("/thing/allProductInfo/getByProductKey") //接口名
                .setAuthType("iotAuth") //鉴权类型.iotAuth为Iot鉴权(需要登录)
                .setParams(params) //请求参数
                .build()
        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, object : IoTCallback {
            // Failures are only logged and the callback is never called.
            override fun onFailure(request: IoTRequest, e: Exception) {
                CommonUtil.printLog(TAG, "fetchProductInfo onFailure")
                e.printStackTrace()
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                try {
                    val code = response.code //code为响应的业务状态码. 200为业务成功
                    val data = response.data //对应的Data字段.
                    CommonUtil.printLog(TAG, "fetchProductInfo onResponse. code:$code data:$data message:" + response.message)
                    // The callback runs only for code 200 with data present. A parse exception is
                    // caught and logged, so the callback is not called in that case either.
                    if (code == 200 && data != null) {
                        val productBean: DistributionData = JSON.parseObject(data.toString(), DistributionData::class.java)
                        callback.onResultMsg(productBean.productId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun onDestroy(){
        // After this, every post and observe in the helper is skipped until create runs again.
        mBindDeviceLiveData = null
        mGetProductByPK = null
        mBindDeviceResult = null
    }

}
