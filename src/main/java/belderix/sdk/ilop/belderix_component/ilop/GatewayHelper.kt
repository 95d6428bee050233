/*
 * Registers a sub-device through the gateway channel of the Aliyun IoT link SDK, brings it online
 * and reports the registered devices through mAddDeviceData. addDeviceByGW checks that the mobile
 * channel has a client id, then builds a DeviceRegInfo and passes it to onlineDevices, which signs
 * a product_register RPC. subRegister sends that RPC, and on code 200 with successes
 * activateDevice adds the sub-device, takes it online and posts the successes list. The channel
 * goes offline once BindDeviceHelper publishes a new bind result, and the list is posted again.
 * Posts go through a nullable field, so create must run first and onDestroy stops them.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.aliyun.alink.dm.api.SignUtils
import com.aliyun.alink.dm.model.RequestModel
import com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest
import com.aliyun.alink.linksdk.cmp.core.base.AMessage
import com.aliyun.alink.linksdk.cmp.core.base.ARequest
import com.aliyun.alink.linksdk.cmp.core.base.AResponse
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener
import com.aliyun.alink.linksdk.cmp.core.util.RandomStringUtil
import com.aliyun.alink.linksdk.tools.AError
import com.aliyun.alink.linksdk.tools.log.IDGenerater

import belderix.sdk.ilop.belderix_component.ilop.bean.BindToIlopResult
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceRegInfo
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceRegResult
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceStaticRegResult
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.JsonUtil

import qk.sdk.mesh.meshsdk.util.LogUtil

object GatewayHelper {
    private val TAG = "GatewayHelper"
    /**
     * Null until create and again after onDestroy; while null, every postValue is skipped by the
     * safe calls.
     */
    var  mAddDeviceData: MutableLiveData<ArrayList<DeviceRegResult.RegDeviceInfo>>? = null

    /**
     * Allocates only when the field is null, so repeated calls keep the same LiveData and its
     * observers.
     */
    fun create(){
        if(mAddDeviceData==null){
            mAddDeviceData = MutableLiveData<ArrayList<DeviceRegResult.RegDeviceInfo>>()
        }
    }

    /**
     * ps becomes the DeviceRegInfo constructor argument and later keys the registration signature
     * in onlineDevices.
     */
    fun addDeviceByGW(owner: LifecycleOwner,pk:String, dn:String, ps:String) {
        // An empty client id is treated as an uninitialized long connection, so the call stops
        // with a log line and nothing is sent or posted.
        if(TextUtils.isEmpty(MobileChannel.getInstance().getClientId())){
            CommonUtil.printLog(TAG, "请检查长连接通道是否初始化成功");
            return;
        }

        var regInfo = DeviceRegInfo(ps);
        regInfo.deviceName = dn;
        regInfo.productKey = pk;

        onlineDevices(owner,regInfo);
    }



    /**
     * params ends up as a one-element proxieds array holding the signed map, with productKey
     * repeated at the top level.
     */
    fun onlineDevices(owner: LifecycleOwner, regInfo: DeviceRegInfo) {
        val request = MqttPublishRequest();
        val model = RequestModel<Any>();
        model.id = IDGenerater.generateId().toString();
        model.version = "1.0";
        model.method = "thing.proxy.provisioning.product_register";

        request.isRPC = true;
        val params = JSONObject();
        val array = JSONArray();
        val map = HashMap<String, String>();
        LogUtil.d(TAG, "productKey:" + regInfo.productKey);
        map.put("productKey", regInfo.productKey);
        map.put("deviceName", regInfo.deviceName);
        // The 10-character random string is one of the signed fields, so two registrations of the
        // same device produce different signatures.
        map.put("random", RandomStringUtil.getRandomString(10));
        // The signature covers only productKey, deviceName and random, with ps as the key;
        // signMethod is added afterwards and is not part of the signed content.
        map["sign"] = SignUtils.hmacSign(map, regInfo.ps);
        map["signMethod"] = "hmacsha1";

        array.add(map);
        params.put("proxieds", array);
        params.put("productKey", regInfo.productKey);
        model.params = params;

        request.payloadObj = model.toString();
        subRegister(owner,request, regInfo);
    }

    private fun subRegister(owner: LifecycleOwner,request: MqttPublishRequest, regInfo: DeviceRegInfo) {
        GatewayChannel.getInstance().subDeviceRegister(request,object : IConnectSendListener {
            override fun onResponse(aRequest: ARequest?, aResponse: AResponse) {
                Log.d(TAG, "subDevice request onResponse:" + aResponse.data);
                // The response data is parsed into DeviceStaticRegResult, and its successes list
                // is what later reaches observers of mAddDeviceData.
                val result = JsonUtil.fromJson(aResponse.data.toString(),DeviceStaticRegResult::class.java) as DeviceStaticRegResult

                // Only code 200 with at least one success moves on to activation; other results
                // and transport failures end with a log line and nothing posted.
                if (result.code==200 && result.data.successes.isNotEmpty()) {
                    activateDevice(owner,regInfo, result.data.successes);
                }
            }

            override fun onFailure(aRequest: ARequest?, aError: AError?) {
                Log.d(TAG, "subDeviceRegister onFailure,code:" + aError?.getCode() + ",msg:" + aError?.getMsg());
            }
        });
    }

    /**
     * result is the successes list from registration; it is posted unchanged on online success and
     * again on offline success.
     */
    internal fun activateDevice(owner: LifecycleOwner,regInfo: DeviceRegInfo, result: ArrayList<DeviceRegResult.RegDeviceInfo>) {
        GatewayChannel.getInstance().addSubDevice(regInfo, object : ISubDeviceConnectListener {
            // This is the same client id checked in addDeviceByGW, and it is also one of the
            // signed fields in getSignValue.
            override fun getClientId(): String {
               return MobileChannel.getInstance().getClientId();
            }

            override fun onConnectResult(b: Boolean, iSubDeviceChannel: ISubDeviceChannel, aError: AError?) {

                Log.d(TAG, "addSubDevice onConnectResult result:" + b);
                // A failed connect is only logged, and the sub-device is neither taken online nor
                // watched for bind results.
                if(b){
                    // 子设备上线
                    iSubDeviceChannel.online(object : ISubDeviceActionListener {
                        override fun onFailed(aError: AError) {
                            Log.d(TAG, "online failed , code:" + aError.getCode() + " ,msg:" + aError.getMsg());
                        }

                        override fun onSuccess() {
                            Log.d(TAG,"online success");
                            // This first post tells observers that the sub-device is online.
                            mAddDeviceData?.postValue(result);
                        }

                    });
                    // A new observer is added on every successful connect and lives with owner
                    // until it handles one bind result. The value already held when it is added
                    // is replayed by LiveData and ignored.
                    val heldResult = BindDeviceHelper.mBindDeviceResult?.value
                    BindDeviceHelper.mBindDeviceResult?.observe(owner,object : Observer<BindToIlopResult> {
                        override fun onChanged(t: BindToIlopResult?) {
                            // The check compares identity, not content, so only a newly set
                            // BindToIlopResult instance takes the channel offline.
                            if(t!=null && t !== heldResult){
                                // The observer is removed before going offline, so a later bind
                                // result cannot send this channel offline a second time.
                                BindDeviceHelper.mBindDeviceResult?.removeObserver(this)
                                iSubDeviceChannel.offline(object : ISubDeviceActionListener {
                                    override fun onFailed(aError: AError) {
                                        Log.d(TAG, "offline failed , code:" + aError.getCode() + " ,msg:" + aError.getMsg());
                                    }

                                    override fun onSuccess() {
                                        Log.d(TAG,"offline success");
                                        // The same list is posted a second time, so observers get
                                        // it again once the sub-device is offline.
                                        mAddDeviceData?.postValue(result);
                                    }

                                });
                            }
                        }

                    })
                }


            }

            // Signs productKey, deviceName and the client id with the deviceSecret of
            // successes[0]; activation only starts when that list is not empty.
            override fun getSignValue(): String {
                val map = HashMap<String, String>()
                map.put("productKey", regInfo.productKey)
                map.put("deviceName", regInfo.deviceName)
                map.put("clientId", clientId)
                return SignUtils.hmacSign(map, result.get(0).deviceSecret)
            }

            // This matches the signMethod declared in the registration request.
            override fun getSignMethod(): String = "hmacsha1"

            override fun getSignExtraData(): MutableMap<String, Any>? {
                return null
            }

            // Data pushed to the sub-device channel is ignored.
            override fun onDataPush(s: String, aMessage: AMessage) {

            }

        });
    }

    /**
     * Dropping the LiveData cuts off existing observers and turns later posts into no-ops until
     * create runs again.
     */
    fun onDestroy(){
        mAddDeviceData = null;
    }
}
