/*
 * Holds a location key with its city, province and country names, and is Serializable for Java
 * serialization.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import java.io.Serializable

data class MxLocationBean(
    val location_key: String,
    val city_name: String,
    val province_name: String,
    val country_name: String
): Serializable
