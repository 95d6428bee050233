/*
 * Links a numeric attribute configuration id to its configuration text.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class AttrConfig(
    val attr_config_id : Int,
    val attr_config : String
)
