/*
 * Observes the response to a reported user action and adds nothing beyond the base observer's
 * onFinish; both success and failure codes are ignored.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

/**
 * 上报userAction后的数据处理
 */
class UserStatEmptyObserver : BaseObserver<MXBaseBean<MXEmptyBean>>() {

    override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
        super.onFinish(t)
    }
}
