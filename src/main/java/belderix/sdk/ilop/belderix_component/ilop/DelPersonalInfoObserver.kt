/*
 * Handles the reply to deleting personal info: on success the caller hears first, then
 * MXIlopHelper.toLoginAndClearData runs; on failure only the callback is told.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo

class DelPersonalInfoObserver(private val callback: ApiDataCallBack<String>) : BaseObserver<MXBaseBean<PersonalInfo>>() {
    override fun onFinish(t: MXBaseBean<PersonalInfo>) {
        super.onFinish(t)
        if (t.code == 0) {
            // The PersonalInfo payload is ignored; success carries an empty string.
            callback.onSuccess("")
            MXIlopHelper.toLoginAndClearData()
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
