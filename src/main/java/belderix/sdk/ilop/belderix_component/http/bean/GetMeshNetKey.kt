/*
 * Holds a mesh network key with its app, user and home ids.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class GetMeshNetKey(
    var app_id: String,
    var user_id: String,
    var network_key: String,
    var created: String,
    var home_id: String,
) {

}
