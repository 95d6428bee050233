/*
 * Waits for a disconnect or BLE resource failure code in a result map, and only then starts the
 * real provisioning for the stored UUID and network key; other results are ignored.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.util.Log
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState

internal class StartProvisionMapCallback(
    private val uuid: String,
    private val callback: MapCallback,
    private val networkKey: String
) : MapCallback() {
    override fun onResult(result: HashMap<String, Any>) {
        if (ConnectState.DISCONNECTED.code == result["code"] || ConnectState.CONNECT_BLE_RESOURCE_FAILED.code == result["code"]) {
            Log.d(MeshSDK.TAG, "===>-mesh-已经断开连接回调,现在要真的去配网了")
            MeshSDK.realStartProvision(uuid, callback, networkKey)
        }
    }
}
