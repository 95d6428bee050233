/*
 * Turns an IoT API response about a device's firmware into an OTANewVersion for a
 * FailWithDataCallback. The response data is read as a JSON object and parsed with Gson into
 * OtaInfoRes. A second request through MXIlopHelper.getOtaProgress then fetches the device's
 * progress, so the result can also say whether the device is upgrading. The caller gets one answer
 * only after both requests finish, and a failure in either reaches onFail with null data.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.google.gson.Gson
import com.belderix.bta.base.DataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.bean.OtaProgressInfo

import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OtaInfoRes

import org.json.JSONObject

class OtaWifiCallback(
    private val iotId: String,
    private val callback: FailWithDataCallback<OTANewVersion>,
) : IoTCallback {
    /**
     * Transport failures report code -1 with the exception message, which is null when no
     * exception is given.
     */
    override fun onFailure(request: IoTRequest?, e: Exception?) {
        callback.onFail(-1, e?.message, null)
    }

    override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
        // A null response, null data or null progress info ends without any callback being called.
        response?.let {
            it.data?.let { data ->
                val info = data as JSONObject
                val otaBean = Gson().fromJson(info.toString(), OtaInfoRes::class.java)
                // The new version is reported together with the device's current upgrade state
                MXIlopHelper.getOtaProgress(iotId, object : DataCallBack<OtaProgressInfo> {
                    override fun onSuccess(data: OtaProgressInfo?) {
                        data?.let {
                            callback.onSuccess(
                                OTANewVersion(
                                    otaBean.signMethodType(),
                                    otaBean.sign,
                                    otaBean.url,
                                    otaBean.upgradeType(),
                                    otaBean.firmwareVersion,
                                    otaBean.details,
                                    otaBean.currentVersion,
                                    it.isUpgrading()
                                )
                            )
                        }
                    }

                    override fun onFail(code: Int, msg: String?) {
                        callback.onFail(code, msg, null)
                    }
                })
            }
        }
    }
}
