/*
 * Sends a DEVICE_CONNECTED message for the provisioned device's map through MeshSDK.doMapCallback
 * whenever the reconnect result holds an Int value of 200.
 */
package belderix.sdk.ilop.belderix_component.utils

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.MeshConstants

internal class ReconnectAfterProvisionCallback(
    val map: HashMap<String, Any>,
    val callback: MapCallback?
) : MapCallback() {
    override fun onResult(result: HashMap<String, Any>) {
        result.entries.forEach {
            val key = it.key
            val value = it.value
            // Keys are ignored and every entry equal to 200 triggers a call, so several such
            // entries give several calls. Other results are not passed on.
            if (value is Int && value == 200) {
                MeshSDK.doMapCallback(map, callback, CallbackMsg(
                    MeshConstants.ConnectState.DEVICE_CONNECTED.code,
                    MeshConstants.ConnectState.DEVICE_CONNECTED.msg
                ))
            }
        }
    }
}
