/*
 * Pairs a role identifier with its Arn string; both must be non-null.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class AssumedRoleUser(
    val AssumedRoleId:String,
    val Arn:String
)
