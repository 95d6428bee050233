/*
 * Bridges an IoT API request for OTA progress to DataCallBack: failures become onFail with code
 * -1, and responses are parsed from JSON into OtaProgressInfo with Gson.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.google.gson.Gson
import com.belderix.bta.base.DataCallBack
import com.belderix.bta.bean.OtaProgressInfo
import org.json.JSONObject

class MXIlopHelperGetOtaProgressCallback internal constructor(private val callback: DataCallBack<OtaProgressInfo>) :
    IoTCallback {
    override fun onFailure(p0: IoTRequest?, p1: Exception) {
        // The fixed code -1 stands for every exception, and the exception message may be null.
        callback.onFail(-1, p1.message)
    }

    override fun onResponse(p0: IoTRequest?, p1: IoTResponse?) {
        // A null response or null data calls neither callback method, so the caller gets no result
        // at all.
        p1?.data?.let{
            // The cast throws ClassCastException if the data is not a JSONObject; the object is
            // then turned back into a string because Gson parses text, not org.json objects.
            val result = it as JSONObject
            val data =
                Gson().fromJson(result.toString(), OtaProgressInfo::class.java)
            callback.onSuccess(data)
        }
    }
}
