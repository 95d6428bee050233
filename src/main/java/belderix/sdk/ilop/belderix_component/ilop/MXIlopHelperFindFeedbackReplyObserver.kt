/*
 * Unwraps MXFeedbackBean into a reply list for the callback, taking the list from the data's
 * getFeedbackData; non-zero codes go to onFail with the code and message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import com.belderix.bta.base.ApiDataCallBack
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.res.MXFeedbackBean

class MXIlopHelperFindFeedbackReplyObserver(private val callback: ApiDataCallBack<List<FeedbackReply>>) : BaseObserver<MXFeedbackBean>() {
    override fun onFinish(t: MXFeedbackBean) {
        super.onFinish(t)
        if (t.code == 0) {
            // When data is null, getFeedbackData is skipped and onSuccess receives null.
            callback.onSuccess(t.data?.getFeedbackData())
        } else {
            callback.onFail(t.code, t.message)
        }
    }
}
