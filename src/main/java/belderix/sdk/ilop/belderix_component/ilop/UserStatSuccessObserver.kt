/*
 * Observes a user action report and runs the given lambda once the base handling is done, whatever
 * code the response carries.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

/**
 * 上报userAction后的数据处理
 */
class UserStatSuccessObserver(private val success: () -> Unit) :
    BaseObserver<MXBaseBean<MXEmptyBean>>() {

    override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
        super.onFinish(t)
        success()
    }
}
