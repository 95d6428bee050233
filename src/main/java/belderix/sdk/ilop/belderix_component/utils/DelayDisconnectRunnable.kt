package belderix.sdk.ilop.belderix_component.utils

/**
 * Disconnect the current device
 */
internal class DelayDisconnectRunnable : Runnable {

    override fun run() {
        // Runs the internal disconnect as a deferred task and holds no state of its own.
        MeshSDK.innerDisConnect()
    }
}
