/*
 * Delivers the linkage-condition list from a list reply to ApiDataCallBack, mapping code 0 to
 * onSuccess and every other code to onFail.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond

class MXIlopHelperFindLinkageCondObserver(private val callback: ApiDataCallBack<List<LinkageCond>>) :
    BaseObserver<MXBaseListBean<LinkageCond>>() {

    override fun onFinish(t: MXBaseListBean<LinkageCond>) {
        super.onFinish(t)
        // Only code 0 counts as success; negative codes also go to onFail.
        if (t.code == 0) {
            callback.onSuccess(t.data?.list)
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
