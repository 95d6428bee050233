/*
 * Handles the registration reply: success logs into the platform with the returned auth, failure
 * posts FISH_LOGIN_ACT with the server message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.BaseActivity
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth

internal class AuthRegisterObserver(private val aty: BaseActivity) : BaseObserver<MXBaseBean<MXAuth>>() {

    override fun onError(e: Throwable) {
        super.onError(e)
        // disProgress is called only here, after super.onError, and not in onFinish.
        aty.disProgress()
        e.printStackTrace()
    }

    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            MXIlopHelper.aliLogin(t)
        } else {
            MXIlopHelper.postOaEvent(
                "FISH_LOGIN_ACT",
                t.message
            )
        }
    }

}
