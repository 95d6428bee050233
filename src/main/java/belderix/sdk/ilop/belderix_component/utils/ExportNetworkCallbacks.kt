/*
 * Adapts network export results to a StringCallback: the exported JSON is passed on, the
 * no-argument completion is ignored, and failures are only logged, so the callback is not called
 * for them.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.util.Log
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils

internal class ExportNetworkCallbacks(private val callback: StringCallback) :
    NetworkExportUtils.NetworkExportCallbacks {

    override fun onNetworkExported(json: String) {
        callback.onResultMsg(json)
    }

    override fun onNetworkExported() {
    }

    override fun onNetworkExportFailed(error: String?) {
        Log.d(MeshSDK.TAG, "===>-mesh-mesh network导出失败，原因:$error")
    }
}
