/*
 * Reduces an SMS code response to success or failure. Code zero calls onSuccess with an empty
 * string and ignores any auth data, and other codes pass the code and message. Unlike most sibling
 * observers, it skips super.onFinish.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class SendSmsCodeObserver(private val callback: ApiDataCallBack<String>) :
    BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            callback.onSuccess("")
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
