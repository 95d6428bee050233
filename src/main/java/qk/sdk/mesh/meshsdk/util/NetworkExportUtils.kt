/*
 * Turns the mesh library's network export into callbacks: the JSON text on success, otherwise a
 * failure message, including when the export throws.
 */
package qk.sdk.mesh.meshsdk.util

import no.nordicsemi.android.meshprovisioner.MeshManagerApi

/**
 * Exports the current mesh network as JSON text.
 */
object NetworkExportUtils {

    interface NetworkExportCallbacks {
        fun onNetworkExported(json: String)

        fun onNetworkExported()

        fun onNetworkExportFailed(error: String?)
    }

    fun exportMeshNetwork(meshManagerApi: MeshManagerApi, callbacks: NetworkExportCallbacks) {
        try {
            val json = meshManagerApi.exportMeshNetwork()
            // A null export and an empty export both count as having no network, so no caller ever
            // receives an empty JSON string.
            if (json.isNullOrEmpty()) {
                callbacks.onNetworkExportFailed("no mesh network to export")
            } else {
                callbacks.onNetworkExported(json)
            }
        } catch (e: Exception) {
            callbacks.onNetworkExportFailed(e.message)
        }
    }
}
