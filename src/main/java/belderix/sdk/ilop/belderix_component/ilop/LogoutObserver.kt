/*
 * Observes a logout response, and the value passed to onNext is neither read nor forwarded.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class LogoutObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onNext(t: MXBaseBean<MXAuth>) {

    }
}
