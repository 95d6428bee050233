/*
 * Holds one feedback item with its replies; dateImpl passes feedback_time to DateUtil.getTimes and
 * contentImpl returns content unchanged.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import belderix.sdk.ilop.belderix_component.utils.DateUtil

/**
 * unread_count is the only field that can be reassigned.
 */
data class FeedbackDetail(
    val feedback_id: Long,
    val type: Int,
    val content: String,
    val status: Int,
    val product_key: String,
    val product_name: String,
    val feedback_time: Long,
    var unread_count: Int,
    val path: String,
    val feedback_msg: List<FeedbackReply>,
){
    fun dateImpl():String = DateUtil.getTimes(feedback_time)
    fun contentImpl():String = content
}
