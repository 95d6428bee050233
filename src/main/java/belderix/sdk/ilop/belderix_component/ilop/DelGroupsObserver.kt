/*
 * Reports a group deletion result to an optional callback, which may be null and then hears
 * nothing.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

internal class DelGroupsObserver(private val callback: ApiDataCallBack<Int>?) : BaseObserver<MXBaseBean<Any>>() {
    override fun onFinish(t: MXBaseBean<Any>) {
        super.onFinish(t)
        if (t.code == 0) {
            // The value given is t.code, so success always delivers 0.
            callback?.onSuccess(t.code)
        } else {
            callback?.onFail(t.code, t.message)
        }
    }
}
