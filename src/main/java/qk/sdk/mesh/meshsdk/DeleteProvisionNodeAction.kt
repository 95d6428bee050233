/*
 * Rx action that asks the proxy service to delete the given node and report to the callback; when
 * the node or MeshHelper's proxy service is null it does nothing.
 */
package qk.sdk.mesh.meshsdk

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode

import qk.sdk.mesh.meshsdk.callback.ProvisionCallback

import rx.functions.Action0

class DeleteProvisionNodeAction(private val node: ProvisionedMeshNode?, private val callback: ProvisionCallback?) : Action0 {
    override fun call() {
        if (node != null) {
            MeshHelper.mMeshProxyService?.deleteNode(node, callback)
        }
    }
}
