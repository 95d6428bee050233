/*
 * Unchecked exception holding integer code err and message msg.
 */
package belderix.sdk.ilop.belderix_component.http.base.exception

class ApiException (var err: Int, var msg: String?) : RuntimeException(msg)
