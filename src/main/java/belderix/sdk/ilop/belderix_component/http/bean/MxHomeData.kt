/*
 * Pairs a home's id with its name; both fields can be reassigned.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxHomeData (
    var homeid: String,
    var home_name: String
)
