/*
 * Carries a single action identifier as a Long named action_id.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class ActionRule(
    val action_id: Long
)
