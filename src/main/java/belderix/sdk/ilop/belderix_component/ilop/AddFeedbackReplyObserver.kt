/*
 * Reports a feedback reply result as a FeedbackEvent of type 1 on the default EventBus, so
 * subscribers cannot tell it apart from an image reply result.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent
import org.greenrobot.eventbus.EventBus

class AddFeedbackReplyObserver : BaseObserver<MXBaseBean<FeedbackReply>>() {

    override fun onFinish(t: MXBaseBean<FeedbackReply>) {
        super.onFinish(t)
        // Code 0 posts success; other codes post failure with the server message.
        if (t.code == 0) {
            EventBus.getDefault().post(FeedbackEvent(1, true))
        } else {
            EventBus.getDefault().post(FeedbackEvent(1, false, t.message))
        }
    }


}
