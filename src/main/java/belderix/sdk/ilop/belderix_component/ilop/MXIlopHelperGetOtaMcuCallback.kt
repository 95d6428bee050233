/*
 * Implements IoTCallback with empty onFailure and onResponse, so any request given this callback
 * has its response and errors discarded.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest

// 获取OTA信息
class MXIlopHelperGetOtaMcuCallback internal constructor() : IoTCallback {
    override fun onFailure(p0: IoTRequest?, p1: Exception) {
    }

    override fun onResponse(p0: IoTRequest?, p1: IoTResponse?) {
    }
}
