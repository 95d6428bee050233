/*
 * Feeds the OSS upload credentials reply into a plain Kotlin lambda, which is invoked once with
 * the data on code 0 and with null on any other code.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.widget.upload.bean.OssUploadReq
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class MXIlopHelperGetOssTokenObserver (private val callback: (data: OssUploadReq?) -> Unit) :
    BaseObserver<MXBaseBean<OssUploadReq>>() {
    override fun onFinish(t: MXBaseBean<OssUploadReq>) {
        super.onFinish(t)
        if (t.code == 0) {
            callback.invoke(t.data)
        } else {
            // The error code and message are dropped here, so the lambda cannot tell a failure
            // from a successful reply with null data.
            callback.invoke(null)
        }
    }
}
