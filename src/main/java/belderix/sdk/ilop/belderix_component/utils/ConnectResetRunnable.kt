package belderix.sdk.ilop.belderix_component.utils

/**
 * Clear the connecting flag
 */
internal class ConnectResetRunnable : Runnable {

    override fun run() {
        // Only the flag is reset; any GATT connection already in progress is left as it is.
        MeshSDK.isConnecting.set(false)
    }
}
