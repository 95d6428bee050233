/*
 * Delivers a list of locations to an ApiDataCallBack. After the base onFinish, code zero passes
 * the list inside the data, or null when the data is absent, and other codes pass the code and
 * message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean

class WeatherLocationObserver(private val callback: ApiDataCallBack<List<MxLocationBean>>) :
    BaseObserver<MXBaseListBean<MxLocationBean>>() {
    override fun onFinish(t: MXBaseListBean<MxLocationBean>) {
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data?.list)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
