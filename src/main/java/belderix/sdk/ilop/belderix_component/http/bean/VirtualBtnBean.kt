/*
 * Mutable data class of display strings, ids and three flags that default to false.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class VirtualBtnBean(var name: String, var icon: String, var label_color: String, var virtual_id: Long = 0, var vid: String = "", var action_exist: Boolean = false, var isCheck: Boolean = false, var isExecute: Boolean = false)
