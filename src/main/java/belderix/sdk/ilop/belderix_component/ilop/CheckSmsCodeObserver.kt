/*
 * Checks an SMS code reply and reports to the callback; the MXAuth payload is not read, so success
 * carries only an empty string.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

internal class CheckSmsCodeObserver(private val callback: ApiDataCallBack<String>): BaseObserver<MXBaseBean<MXAuth>>() {

    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            callback.onSuccess("")
        } else {
            // Failures pass code and server message through.
            callback.onFail(t.code, t.message)
        }
    }

}
