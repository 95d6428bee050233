/*
 * Unwraps a weather response for an ApiDataCallBack: code zero passes the weather data, which may
 * be null, and any other code passes the code and server message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean

class WeatherObserver(private val callback: ApiDataCallBack<MxWeatherBean>) :
    BaseObserver<MXBaseBean<MxWeatherBean>>() {
    override fun onFinish(t: MXBaseBean<MxWeatherBean>) {
        // The base onFinish runs before the callback hears the result.
        super.onFinish(t)
        if (t.code == 0) {
            callback.onSuccess(t.data)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
