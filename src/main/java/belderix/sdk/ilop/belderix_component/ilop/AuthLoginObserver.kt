/*
 * Routes the server auth-login reply: code 0 moves on to the platform login, and every other code
 * ends as an OA event carrying the server message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

internal class AuthLoginObserver : BaseObserver<MXBaseBean<MXAuth>>() {

        override fun onFinish(t: MXBaseBean<MXAuth>) {
            when (t.code) {
                0 -> {
                    //阿里登录后续处理
                    MXIlopHelper.aliLogin(t)
                }
                10404 -> {
                    //用户未注册
                    MXIlopHelper.postOaEvent(
                        "FISH_LOGIN_THIRD_REGISTER",
                        t.message
                    )
                }

                else -> {
                    // Any other code posts FISH_LOGIN_ACT with t.message.
                    MXIlopHelper.postOaEvent(
                        "FISH_LOGIN_ACT",
                        t.message
                    )
                }
            }
        }


}
