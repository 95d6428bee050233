/*
 * Unwraps an upgrade-list response for an ApiDataCallBack: status code zero passes the data, and
 * any other code passes the code and the server message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList

class OtaUpgradeListObserver(private val callback: ApiDataCallBack<OTAUpgradeList>) :
    BaseObserver<MXBaseBean<OTAUpgradeList>>() {
    override fun onFinish(t: MXBaseBean<OTAUpgradeList>) {
        // The base handling runs before either callback branch is taken.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
