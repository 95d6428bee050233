package belderix.sdk.ilop.belderix_component.http.base

/**
 * Fields every reply of the app server carries: code 0 is success, message the server's text.
 */
open class MXBean {
    var code: Int = 0
    var message: String? = null
}
