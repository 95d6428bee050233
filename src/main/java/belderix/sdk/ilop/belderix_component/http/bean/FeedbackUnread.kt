/*
 * Holds a mutable unread count that defaults to zero when omitted.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class FeedbackUnread(
    var count: Int = 0
)
