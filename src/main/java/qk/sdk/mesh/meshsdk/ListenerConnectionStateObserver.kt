/*
 * One-shot observer: on the first connection state change it detaches itself and forwards code and
 * message, using -1 and an empty string when the message is null.
 */
package qk.sdk.mesh.meshsdk

import androidx.lifecycle.Observer

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback

class ListenerConnectionStateObserver(private val callback: MapCallback) : Observer<CallbackMsg> {
    override fun onChanged(msg: CallbackMsg?){
        MeshHelper.mMeshProxyService?.mNrfMeshManager?.connectionState?.removeObserver(this)
        val map = HashMap<String, Any>()
        map["code"] = msg?.code ?:-1
        map["message"] = msg?.msg ?:""
        callback.onResult(map)
    }
}
