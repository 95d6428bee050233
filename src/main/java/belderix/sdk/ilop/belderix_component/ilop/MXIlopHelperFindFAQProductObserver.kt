/*
 * Relays a single FaqProductRes object, not a list: code 0 hands the data to onSuccess, and other
 * codes hand the code and message to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.res.FaqProductRes

class MXIlopHelperFindFAQProductObserver(private val callback: ApiDataCallBack<FaqProductRes>) :
    BaseObserver<MXBaseBean<FaqProductRes>>() {
    override fun onFinish(t: MXBaseBean<FaqProductRes>) {
        super.onFinish(t)
        if (t.code == 0) {
            // The data may be null even on code 0; it is passed on unchecked.
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
