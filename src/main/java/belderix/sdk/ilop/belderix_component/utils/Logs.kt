/*
 * e accepts a message but its body does nothing with it.
 */
package belderix.sdk.ilop.belderix_component.utils

class Logs {
    companion object {
        fun e(msg: String) {
        }
    }
}
