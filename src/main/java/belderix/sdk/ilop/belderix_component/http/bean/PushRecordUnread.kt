/*
 * Mutable flag saying whether unread push records exist; it defaults to false.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class PushRecordUnread (
        var unread:Boolean = false
)
