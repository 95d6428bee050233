/*
 * Turns connection events for one device into maps for a map-based callback, each with code,
 * message and, when known, the device UUID. Once connected, it starts provisioning with the
 * current network key, or reports the missing-key state and stops if there is none. Provisioning
 * errors go back through the same callback.
 */
package qk.sdk.mesh.meshsdk

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

class ConnectAndProvisionCallback(private val device:ExtendedBluetoothDevice, private val callback: MapCallback,):ConnectCallback{
    override fun onConnect(){
        val map = HashMap<String, Any>()
        val currentNetworkKey = MeshHelper.getCurrentNetworkKey()
        // Provisioning cannot start without a network key, so the caller gets NET_KEY_IS_NULL
        // instead and nothing is sent.
        if (currentNetworkKey == null) {
            map["code"] = MeshConstants.ConnectState.NET_KEY_IS_NULL.code
            map["message"] = MeshConstants.ConnectState.NET_KEY_IS_NULL.msg
            device.uuid?.let {uuid ->
                map["uuid"] =uuid
            }
            callback.onResult(map)
            return
        }
        val  networkKey = MeshHelper.getCurrentNetworkKey()!!
        // Only errors are handled here, and the error map is the one built in onConnect, so it
        // carries no uuid, unlike the other results from this class.
        MeshHelper.startProvision(device, networkKey,object :BaseCallback{
            override fun onError(msg: CallbackMsg) {
                map["code"] = msg.code
                map["message"] = msg.msg
                callback.onResult(map)
            }
        })
    }
    override fun onConnectStateChange(callbackMsg: CallbackMsg) {
        LogUtil.d(
            MeshHelper.TAG, "===>-mesh-provision onConnectStateChange code:" + callbackMsg.code
                    + " ,msg:" + callbackMsg.msg
        )
        // Each state change gets a fresh map, so maps already handed to the callback for earlier
        // events are not changed.
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["code"] = callbackMsg.code
        map["message"] = callbackMsg.msg
        device.uuid.let { uuid ->
            if (uuid != null) {
                map["uuid"] = uuid
            }
        }
        callback.onResult(map)
    }
    override fun onError(msg: CallbackMsg) {
        val map = HashMap<String, Any>()
        map["code"] = msg.code
        map["message"] = msg.msg
        device.uuid?.let { it -> map["uuid"] = it  }
        callback.onResult(map)
    }
}
