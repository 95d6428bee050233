/*
 * Immutable record of one pushed message: id, push time, title, summary and url.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class PushMsgItem(
        val record_id: Long,
        val push_time: Long,
        val title: String,
        val summary: String,
        val url: String
)
