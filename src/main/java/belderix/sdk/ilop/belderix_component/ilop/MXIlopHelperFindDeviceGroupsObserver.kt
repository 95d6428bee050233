/*
 * Adapts the device-group list reply to ApiDataCallBack: code 0 delivers the inner list, and any
 * other code forwards the server's code and message to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup

class MXIlopHelperFindDeviceGroupsObserver(private val callback: ApiDataCallBack<List<MxDeviceGroup>>) :
    BaseObserver<MXBaseListBean<MxDeviceGroup>>() {

    override fun onFinish(t: MXBaseListBean<MxDeviceGroup>) {
        super.onFinish(t)
        if (t.code == 0) {
            // Null data gives onSuccess(null), not onFail, so callers must handle a null list.
            callback.onSuccess(t.data?.list)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
