/*
 * Re-subscribes group addresses whenever a reconnect result map holds the Int value 200 under any
 * key, once per such entry.
 */
package belderix.sdk.ilop.belderix_component.utils

import qk.sdk.mesh.meshsdk.callback.MapCallback

internal class ReconnectSubscribeMapCallback : MapCallback() {

    override fun onResult(result: HashMap<String, Any>) {
        result.forEach { (_, value) ->
            if (value is Int && value == 200) {//连接成功，重新订阅组地址
                MeshSDK.subscribeGroups()
            }
        }
    }
}
