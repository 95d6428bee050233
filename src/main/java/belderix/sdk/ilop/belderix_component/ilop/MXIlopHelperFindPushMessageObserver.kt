/*
 * Passes the push-message list reply to listCallback, sending the list on code 0 and the code and
 * message otherwise.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem

class MXIlopHelperFindPushMessageObserver(private val listCallback: ApiDataCallBack<List<PushMsgItem>>):BaseObserver<MXBaseListBean<PushMsgItem>>() {
    override fun onFinish(t: MXBaseListBean<PushMsgItem>) {
        super.onFinish(t)
        if (t.code == 0) {
            listCallback.onSuccess(t.data?.list)
        } else {
            // A failure reply must carry a message, because the !! assertion throws instead of
            // calling onFail when it is null.
            listCallback.onFail(t.code, t.message!!)
        }
    }

}
