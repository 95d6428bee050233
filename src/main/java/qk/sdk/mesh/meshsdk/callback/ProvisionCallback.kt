/*
 * Reports whether a node was deleted, together with that node, and delivers the provisioned node
 * list; failures arrive through onError.
 */
package qk.sdk.mesh.meshsdk.callback

import java.util.ArrayList

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode

interface ProvisionCallback : BaseCallback {

    fun onNodeDeleted(isDeleted: Boolean, node: ProvisionedMeshNode)

    fun onProvisionedNodes(nodes: ArrayList<ProvisionedMeshNode>)
}
