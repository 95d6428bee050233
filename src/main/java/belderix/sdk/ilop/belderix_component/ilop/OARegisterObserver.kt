/*
 * Handles a registration response the way the login observers do, so status code zero goes on to
 * aliLogin.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class OARegisterObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            MXIlopHelper.aliLogin(t)
        } else {
            // Unlike the login observers, only the message is posted here, with no flag or code.
            MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message)
        }
    }
}
