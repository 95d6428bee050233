/*
 * Pairs a numeric code with update details that may be null.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTANewVersionWrapper(
    val code: Int,
    val data: OTANewVersion?
)
