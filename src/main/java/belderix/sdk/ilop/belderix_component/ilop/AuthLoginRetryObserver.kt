/*
 * Auth-login observer that, for an unregistered user, runs the authLogin lambda given by the
 * caller instead of posting an event; code 0 proceeds to the platform login.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

class AuthLoginRetryObserver(private val authLogin: () -> Unit) : BaseObserver<MXBaseBean<MXAuth>>() {

    override fun onFinish(t: MXBaseBean<MXAuth>) {
        when (t.code) {
            0 -> {
                //阿里登录后续处理
                MXIlopHelper.aliLogin(t)
            }
            10404 -> {
                //未注册
                authLogin.invoke()
            }
            else -> {
                MXIlopHelper.postOaEvent(
                    "FISH_LOGIN_ACT",
                    t.message
                )
            }
        }
    }

}
