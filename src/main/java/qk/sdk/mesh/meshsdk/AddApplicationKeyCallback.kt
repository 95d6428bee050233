/*
 * Reacts to mesh replies while binding an app key to a node. A successful app key status starts a
 * composition data request with this same object as the callback, and any other message it
 * receives is then taken as that data, which starts binding by the key's index. Results go to the
 * caller's callback, either as a map with code and message or as a boolean. The map is the shared
 * one held in the Ref, so entries from earlier steps stay in it unless a failure clears it first.
 */
package qk.sdk.mesh.meshsdk

import kotlin.jvm.internal.Ref
import no.nordicsemi.android.meshprovisioner.ApplicationKey
import no.nordicsemi.android.meshprovisioner.transport.ConfigAppKeyStatus
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.MeshCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

/***
 * 绑定appKey
内部步骤:
1.addApplicationKeyForNode
2.getCompositionData
3.bindkey
 */
class AddApplicationKeyCallback(private val applicationKey:ApplicationKey, private val callback:BaseCallback, private val map:Ref.ObjectRef<HashMap<String, Any>>):MeshCallback{

    /**
     * A callback that is neither MapCallback nor BooleanCallback never receives a result from any
     * branch here.
     */
    override fun onReceive(msg: MeshMessage){
        if(msg is ConfigAppKeyStatus){
            val configAppKeyStatus = msg
            if (configAppKeyStatus.isSuccessful) {
                LogUtil.d(MeshHelper.TAG, "add app key success!")
                // Unregisters the callback kept under "8003" before the next request registers
                // this object again under "02".
                MeshHelper.removeMessageCallback("8003")
                MeshHelper.getCompositionData(
                    "02",
                    this
                )
            } else {
                LogUtil.d(
                    MeshHelper.TAG, "add app key failed,because " + configAppKeyStatus.statusCodeName + "!"
                )
                if (callback is MapCallback) {
                    // Clearing first means the failure map holds only code and message, not
                    // entries left over from earlier steps.
                    map.element.clear()
                    map.element["code"] =
                        MeshConstants.ConnectState.BIND_APP_KEY_FOR_NODE_FAILED.getCode()
                    map.element["message"] = configAppKeyStatus.statusCodeName
                    callback.onResult(map.element)
                } else if (callback is BooleanCallback) {
                    callback.onResult(false)
                }
            }
        }else{
            LogUtil.d(MeshHelper.TAG, "get getCompositionData success!")
            MeshHelper.removeMessageCallback("02")
            // Binding is started but its result is not awaited, so success is reported as soon as
            // bindKey has been called.
            MeshHelper.bindKey(applicationKey.getKeyIndex())
            if (callback is MapCallback) {
                map.element["code"] =  MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.getCode()
                map.element["message"] = MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.getMsg()
                callback.onResult(map.element)
            } else if (callback is BooleanCallback) {
                callback.onResult(true)
            }
        }
    }
    /**
     * A transport error in either step is reported as a bind failure with the constant's own
     * message, and the map is not cleared first.
     */
    override fun onError(msg: CallbackMsg) {
        if (callback is MapCallback) {
            map.element["code"] = MeshConstants.ConnectState.BIND_APP_KEY_FOR_NODE_FAILED.getCode()
            map.element["message"] = MeshConstants.ConnectState.BIND_APP_KEY_FOR_NODE_FAILED.getMsg()
            callback.onResult(map.element)
        } else if (callback is BooleanCallback) {
            callback.onResult(false)
        }
    }
}
