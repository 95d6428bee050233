/*
 * Reports the OTA new-version reply through FailWithDataCallback, which, unlike the other
 * observers' callbacks, also receives the payload when the code is non-zero.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.FailWithDataCallback
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion

class MXIlopHelperGetOTANewVersionInfoObserver(private val callback: FailWithDataCallback<OTANewVersion>) :
    BaseObserver<MXBaseBean<OTANewVersion>>() {
    override fun onFinish(t: MXBaseBean<OTANewVersion>) {
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            // A failure still forwards t.data alongside the code and message, whether or not the
            // data is null.
            callback.onFail(t.code, t.message, t.data)
        }
    }
}
