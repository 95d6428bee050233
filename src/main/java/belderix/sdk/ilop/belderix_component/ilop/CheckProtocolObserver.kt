/*
 * Adapts the protocol check reply to an ApiDataCallBack: code 0 passes t.data to onSuccess, other
 * codes pass code and message to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.bean.ProtocolBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

internal class CheckProtocolObserver(private val callback: ApiDataCallBack<ProtocolBean>) : BaseObserver<MXBaseBean<ProtocolBean>>() {
    override fun onFinish(t: MXBaseBean<ProtocolBean>) {
        // The base handling runs before the callback.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
