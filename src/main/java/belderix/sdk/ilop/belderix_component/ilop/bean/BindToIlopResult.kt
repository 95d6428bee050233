/*
 * Holds a bind result code plus device identifiers, blank by default.
 */
package belderix.sdk.ilop.belderix_component.ilop.bean

data class BindToIlopResult(
    var code: Int,
    var iotId: String = "",
    var categoryKey: String = "",
    var deviceName: String = "",
)
