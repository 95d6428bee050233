package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

/**
 * BaseObserver split by outcome: code 0 goes to success, any other code (errors included) to
 * cancel. Both do nothing unless overridden.
 */
abstract class SCObserver<T : MXBean> : BaseObserver<T>() {
    override fun onFinish(t: T) {
        super.onFinish(t)
        if (t.code == 0) {
            success(t)
        } else {
            cancel(t)
        }
    }

    open fun success(bean: T) {}

    open fun cancel(bean: T) {}
}
