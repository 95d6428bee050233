/*
 * Groups an access key id and secret with a security token, all non-null strings.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class Credentials(
    val AccessKeySecret:String,
    val AccessKeyId:String,
    val SecurityToken:String)
