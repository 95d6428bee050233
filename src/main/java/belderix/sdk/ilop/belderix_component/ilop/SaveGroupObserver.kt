/*
 * Unwraps a device-group save response for an ApiDataCallBack: code zero passes the returned
 * group, which may be null, and other codes pass the code and message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup

class SaveGroupObserver(private val callback: ApiDataCallBack<MxDeviceGroup>) :
    BaseObserver<MXBaseBean<MxDeviceGroup>>() {
    override fun onFinish(t: MXBaseBean<MxDeviceGroup>) {
        // The base onFinish runs before the callback is told anything.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
