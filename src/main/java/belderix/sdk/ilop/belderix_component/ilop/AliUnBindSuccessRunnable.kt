/*
 * Internal singleton runnable that calls MXIlopHelper.aliLogout after a successful unbind.
 */
package belderix.sdk.ilop.belderix_component.ilop

internal object AliUnBindSuccessRunnable : Runnable {
    override fun run() {
        MXIlopHelper.aliLogout()
    }
}
