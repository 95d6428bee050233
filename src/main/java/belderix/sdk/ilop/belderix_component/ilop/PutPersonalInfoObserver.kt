/*
 * Reports the result of saving personal info through an open-account LoginCallback. After the base
 * handling, code zero calls onSuccess with null, and other codes call onFailure with the code and
 * message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.alibaba.sdk.android.openaccount.callback.LoginCallback

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo

class PutPersonalInfoObserver(private val loginCallback: LoginCallback) :
    BaseObserver<MXBaseBean<PersonalInfo>>() {
    override fun onFinish(t: MXBaseBean<PersonalInfo>) {
        super.onFinish(t)
        if (t.code == 0) {
            loginCallback.onSuccess(null)
        } else {
            loginCallback.onFailure(t.code, t.message)
        }
    }
}
