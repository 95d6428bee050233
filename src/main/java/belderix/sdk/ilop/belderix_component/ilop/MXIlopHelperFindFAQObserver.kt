/*
 * Relays the FAQ title-and-URL list: code 0 passes the data's list to onSuccess, and other codes
 * pass the code and message to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean

class MXIlopHelperFindFAQObserver(private val callback: ApiDataCallBack<List<MxTitleURLBean>>) :
    BaseObserver<MXBaseListBean<MxTitleURLBean>>() {
    override fun onFinish(t: MXBaseListBean<MxTitleURLBean>) {
        super.onFinish(t)
        if (t.code == 0) {
            // The ?. operator turns missing data into onSuccess(null) rather than an error.
            callback.onSuccess(t.data?.list)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
