/*
 * Unwraps an OTA reminder response for an ApiDataCallBack: code zero delivers the data, and any
 * other code delivers the code and message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind

class OtaRemindObserver(private val callback: ApiDataCallBack<OTARemind>) :
    BaseObserver<MXBaseBean<OTARemind>>() {
    override fun onFinish(t: MXBaseBean<OTARemind>) {
        // The base onFinish runs first, before the callback hears the outcome.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
