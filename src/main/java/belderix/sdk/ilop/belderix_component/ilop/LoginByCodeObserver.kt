/*
 * Routes a login response by its status code, and a code of zero passes the whole response on to
 * aliLogin.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class LoginByCodeObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            MXIlopHelper.aliLogin(t)
        } else {
            // Any nonzero code is posted under FISH_LOGIN_ACT with the server message, false and
            // the code itself.
            MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message,false,t.code)
        }
    }
}
