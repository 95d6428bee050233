/*
 * Holds one reply in a feedback thread; getUserType returns the stored user_type only when path is
 * null or empty, and 1 otherwise.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class FeedbackReply(
    val content: String,
    val msg_time: Long,
    var user_type: Int,
    val fb_is_read: Int,
    val rp_is_read: Int,
    val path: String?,
    val feedback_path_id: Int,
    val feedback_id: Int
){
    // Replies carrying a path always report user type 1
    fun getUserType(): Int {
        if (path.isNullOrEmpty())
            return user_type
        else
            return 1
    }
}
