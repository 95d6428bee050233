/*
 * Callback pair that reports a login's success or failure, without data.
 */
package belderix.sdk.ilop.belderix_component.ilop

interface LoginListener {
    fun onSuccess()
    fun onFailed()
}
