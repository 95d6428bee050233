/*
 * Handles a login response and picks one of two success paths by the entrance given at
 * construction. Any nonzero code posts the server message under FISH_LOGIN_ACT.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.text.TextUtils

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.utils.MXPreference

class ResetPwdLoginObserver(private val entrance: String?) :
    BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        if (t.code == 0) {
            // A null entrance and an empty entrance both count as absent, so either one takes the
            // full aliLogin path.
            if (TextUtils.isEmpty(entrance)) {
                MXIlopHelper.aliLogin(t)
            } else {
                // With an entrance set, only the stored token is refreshed before returning to the main screen
                MXPreference.setToken(t.data!!.token)
                // This is called only after the new token has been saved.
                HttpHelper.refreshToken()
                MXIlopHelper.toMainAct()
            }
        } else {
            MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message)
        }
    }
}
