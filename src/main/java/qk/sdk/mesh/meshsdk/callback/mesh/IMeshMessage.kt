/*
 * Sends mesh messages to a unicast address and registers a lifecycle-bound receiver for incoming
 * messages.
 */
package qk.sdk.mesh.meshsdk.callback.mesh

import androidx.lifecycle.LifecycleOwner

import no.nordicsemi.android.meshprovisioner.transport.MeshMessage

interface IMeshMessage {

    fun sendMeshPdu(unicastAddress: Int, meshMessage: MeshMessage?)

    //全局消息接收入口
    fun observeReceiverMsg(lifecycleOwner: LifecycleOwner)
}
