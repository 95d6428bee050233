/*
 * Reports a group update to an Int callback. Success passes the status code, which is always 0 on
 * that branch, and failure passes the code and message, both after the base onFinish runs.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class UpdateGroupObserver(private val callback: ApiDataCallBack<Int>) :
    BaseObserver<MXBaseBean<Any>>() {
    override fun onFinish(t: MXBaseBean<Any>) {
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.code)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
