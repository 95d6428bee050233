/*
 * Routes a login response by status code, and only code zero continues into aliLogin with the
 * whole response.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class LoginObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            MXIlopHelper.aliLogin(t)
        } else {
            // Any other code is posted as a FISH_LOGIN_ACT event carrying the message, false and
            // that code.
            MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message,false,t.code)
        }
    }
}
