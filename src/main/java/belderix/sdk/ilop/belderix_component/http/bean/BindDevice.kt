/*
 * Mutable record of home, mesh, product and device identity fields plus lat and lon for one
 * device; only mac may be null.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class BindDevice(
    var homeid : String,
    var name : String,
    var iotid: String,
    var uuid: String,
    var mesh_address: String,
    var product_key: String,
    var product_secret: String,
    var device_name: String,
    var device_secret: String,
    var lat : String,
    var lon : String,
    var mac : String?
)
