package qk.sdk.mesh.meshsdk.bean

import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import qk.sdk.mesh.meshsdk.callback.BaseCallback

/**
 * A sent mesh message waiting for its reply under [key]. With [timeOut] set, the reply is awaited
 * for [timeoutMillis]; with [retry] set, the message is sent once more before the wait fails.
 */
class MeshMsgSender(
    val key: String,
    val dst: Int,
    val message: MeshMessage,
    val callback: BaseCallback?,
    val timeOut: Boolean,
    val retry: Boolean,
    val timeoutMillis: Long
) {
    var retried = false
}
