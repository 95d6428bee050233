/*
 * Turns the list reply pairing device IoT ids with UUIDs into an ApiDataCallBack result, calling
 * exactly one of onSuccess or onFail per finished response.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver

class MXIlopHelperFindDeviceUUIDsObserver(private val callback: ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>) :
    BaseObserver<MXBaseListBean<DeviceIotIdWithUUIDBean>>() {

    override fun onFinish(t: MXBaseListBean<DeviceIotIdWithUUIDBean>) {
        super.onFinish(t)
        if (t.code == 0) {
            // A success reply without data reaches the caller as a null list.
            callback.onSuccess(t.data?.list)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
