/*
 * Rx action that sends a composition data request to the selected node's unicast address,
 * registering the callback under the given method key; if no node is selected, nothing is sent.
 */
package qk.sdk.mesh.meshsdk

import no.nordicsemi.android.meshprovisioner.transport.ConfigCompositionDataGet
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode

import qk.sdk.mesh.meshsdk.callback.MeshCallback

import rx.functions.Action0

class GetCompositionDataAction(private val method:String,private val callback: MeshCallback):Action0{
    override fun call(){
        val getCompositionDataMessage: ConfigCompositionDataGet =
            ConfigCompositionDataGet()
        // The node is read when the action runs, not when it is built, so the request goes to
        // whichever node is selected at that moment.
        val node: ProvisionedMeshNode? = MeshHelper.getSelectedMeshNode()
        node?.let {
            MeshHelper.sendMessage(
                method,
                node.unicastAddress,
                getCompositionDataMessage,
                callback,
                true,
                true
            )
        }
    }
}
