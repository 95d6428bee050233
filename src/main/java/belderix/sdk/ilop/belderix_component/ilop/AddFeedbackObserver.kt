/*
 * Turns the server reply to a new feedback into a FeedbackEvent of type 0 posted on the default
 * EventBus.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent
import org.greenrobot.eventbus.EventBus

class AddFeedbackObserver : BaseObserver<MXBaseBean<FeedbackDetail>>() {

    override fun onFinish(t: MXBaseBean<FeedbackDetail>) {
        super.onFinish(t)
        // Only code 0 is success; any other code posts a failed event carrying the server message.
        if (t.code == 0) {
            EventBus.getDefault().post(FeedbackEvent(0, true))
        } else {
            EventBus.getDefault().post(FeedbackEvent(0, false, t.message))
        }
    }
}
