/*
 * Routes this login response by status code, and zero hands the full response, auth data included,
 * to aliLogin.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class LoginByOneKeyObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            MXIlopHelper.aliLogin(t)
        } else {
            // A failure posts the server message, false and the nonzero code under the
            // FISH_LOGIN_ACT event.
            MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message,false,t.code)
        }
    }
}
