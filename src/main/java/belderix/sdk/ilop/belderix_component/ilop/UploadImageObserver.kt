/*
 * Unwraps an image upload response: code 0 passes the file URL from the response data to the
 * callback (null if there is no data), and any other code passes the code and message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.UploadFileBean

class UploadImageObserver(private val callback: ApiDataCallBack<String>) :
    BaseObserver<MXBaseBean<UploadFileBean>>() {
    override fun onFinish(t: MXBaseBean<UploadFileBean>) {
        super.onFinish(t)
        if (t.code == 0) {
            val result = t.data
            callback.onSuccess(result?.file_url)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
