/*
 * Forwards the app upgrade check reply to an ApiDataCallBack after the base onFinish runs: code 0
 * gives the UpgradeVersionInfo to onSuccess, others give code and message to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.bean.UpgradeVersionInfo
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class CheckUpdateAppObserver(private val callback: ApiDataCallBack<UpgradeVersionInfo>) : BaseObserver<MXBaseBean<UpgradeVersionInfo>>() {
    override fun onFinish(t: MXBaseBean<UpgradeVersionInfo>) {
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
