/*
 * Passes a response with any payload to the base onFinish and adds no handling of its own.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class ProtocolReadObserver : BaseObserver<MXBaseBean<Any>>() {
    override fun onFinish(t: MXBaseBean<Any>) {
        super.onFinish(t)
    }
}
