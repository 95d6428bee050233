/*
 * Singleton runnable that calls MXIlopHelper.aliLogout after a failed unbind.
 */
package belderix.sdk.ilop.belderix_component.ilop

object AliUnBindFailureRunnable : Runnable {
    override fun run() {
        MXIlopHelper.aliLogout()
    }
}
