/*
 * Wraps a single mesh address held as an integer.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class GroupAddress(
    val mesh_address: Int
)
