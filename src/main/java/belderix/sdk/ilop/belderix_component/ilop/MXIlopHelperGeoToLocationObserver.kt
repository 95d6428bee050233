/*
 * Converts a reply carrying one MxLocationBean into callback calls: code 0 gives onSuccess with
 * the data, and any other code gives onFail with the code and message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean

class MXIlopHelperGeoToLocationObserver(private val callback: ApiDataCallBack<MxLocationBean>) :
    BaseObserver<MXBaseBean<MxLocationBean>>() {

    override fun onFinish(t: MXBaseBean<MxLocationBean>) {
        super.onFinish(t)
        if (t.code == 0) {
            // The data is forwarded as is, so it can be null on success.
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
