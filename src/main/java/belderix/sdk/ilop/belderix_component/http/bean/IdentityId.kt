/*
 * Holds one mutable identity_id string, compared by value as a data class.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class IdentityId(
        var identity_id: String
)
