/*
 * Returns one MxTitleURLBean from the reply to the callback on code 0, or the server's code and
 * message through onFail otherwise.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean

class MXIlopHelperGetDocURLObserver(private val callback: ApiDataCallBack<MxTitleURLBean>) : BaseObserver<MXBaseBean<MxTitleURLBean>>() {
    override fun onFinish(t: MXBaseBean<MxTitleURLBean>) {
        // super.onFinish runs first, before either callback branch.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
