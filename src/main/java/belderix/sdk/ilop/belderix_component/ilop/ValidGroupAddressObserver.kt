/*
 * Unwraps a group-address check for an ApiDataCallBack: code zero passes the returned
 * GroupAddress, which may be null, and other codes pass the code and server message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress

class ValidGroupAddressObserver(private val callback: ApiDataCallBack<GroupAddress>) :
    BaseObserver<MXBaseBean<GroupAddress>>() {
    override fun onFinish(t: MXBaseBean<GroupAddress>) {
        // The base handling runs first, before either branch.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
