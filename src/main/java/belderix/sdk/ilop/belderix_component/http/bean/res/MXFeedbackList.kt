/*
 * Feedback payload extending MXBean, holding two reply lists, an id and paging info;
 * getFeedbackData joins both lists into one, ordered by msg_time.
 */
package belderix.sdk.ilop.belderix_component.http.bean.res

import belderix.sdk.ilop.belderix_component.http.base.MXBean
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply

/**
 * Description: mx feedback list
 */
class MXFeedbackList : MXBean() {
    var feedback_msg: List<FeedbackReply>? = null
    var feedback_path: List<FeedbackReply>?=null
    var feedback_id: Int? = null
    var page: MxPage? = null

    fun getFeedbackData():List<FeedbackReply>{
        val tempList = ArrayList<FeedbackReply>()
        feedback_msg?.let { tempList.addAll(it) }
        feedback_path?.let { tempList.addAll(it) }
        // A null list is skipped, so the result is empty when both are null; sortedBy is stable,
        // so replies with equal msg_time keep messages before paths.
        return tempList.sortedBy { it.msg_time }
    }
}
