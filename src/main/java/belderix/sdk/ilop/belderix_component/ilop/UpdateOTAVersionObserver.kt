/*
 * Passes an OTA version update response to the optional callback; if the callback is null, the
 * result is dropped.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class UpdateOTAVersionObserver(private val callback: ApiDataCallBack<Int>?) :
    BaseObserver<MXBaseBean<Any>>() {
    override fun onFinish(t: MXBaseBean<Any>) {
        super.onFinish(t)
        // Code 0 means success, so onSuccess always receives 0; any other code goes to onFail with
        // the server message.
        if (t.code == 0) {
            callback?.onSuccess(t.code)
        } else {
            callback?.onFail(t.code, t.message)
        }
    }
}
