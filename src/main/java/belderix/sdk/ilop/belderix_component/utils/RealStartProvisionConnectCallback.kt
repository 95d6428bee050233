/*
 * Drives one provisioning attempt over a GATT connection: once connected, it starts provisioning
 * the cached device with the current network key, then maps connection state codes to results in
 * the caller's shared map. That map is cleared and refilled before each callback. The Ref
 * parameters are shared with the code that created this object, so the provisioned, started and
 * reconnect flags set here are visible to it. Disconnects and BLE resource failures before
 * provisioning succeeds restart the whole attempt through MeshSDK.realStartProvision, counting
 * attempts in MeshSDK.retryTimes; after success, disconnects go to the normal reconnect path.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.util.Log
import kotlin.jvm.internal.Ref
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState

internal class RealStartProvisionConnectCallback(
    private val uuidUpcase: String,
    private val map: Ref.ObjectRef<Any>,
    private val callback: MapCallback,
    private val hasProvisioned: Ref.BooleanRef,
    private val uuid: String,
    private val networkKey: String,
    private val hasProvisionStart: Ref.BooleanRef,
    private val needReconnect: Ref.BooleanRef
) : ConnectCallback {
    override fun onConnect() {
        MeshSDK.notifyAllGattConnectCallback(
            CallbackMsg(
                ConnectState.COMMON_SUCCESS.code,
                ConnectState.COMMON_SUCCESS.msg
            )
        )
        MeshSDK.isConnecting.set(false)
        // Both non-null assertions throw if no device is cached under the upper-cased UUID or
        // there is no current network key.
        MeshHelper.startProvision(
            MeshSDK.mExtendedBluetoothDeviceMap[uuidUpcase]!!,
            MeshHelper.getCurrentNetworkKey()!!, object : BaseCallback {
                override fun onError(msg: CallbackMsg) {
                    (map.element as HashMap<String, Any>).clear()
                    (map.element as HashMap<String, Any>)["message"] = msg.msg
                    (map.element as HashMap<String, Any>)["code"] = msg.code
                    callback.onResult(map.element as HashMap<String, Any>)
                }
            })
    }

    override fun onConnectStateChange(msg: CallbackMsg) {
        LogUtil.d(
            MeshSDK.TAG,
            "===>-mesh-provision onConnectStateChange code:" + msg.code + " ,msg:" + msg.msg
        )
        if (msg.code == ConnectState.PROVISION_SUCCESS.code) {
            // A success resets the shared retry counter so a later provisioning starts with a full
            // budget.
            MeshSDK.retryTimes = 0
            hasProvisioned.element = true
            (map.element as HashMap<String, Any>).clear()
            MeshSDK.doMapCallback(
                map.element as HashMap<String, Any>, callback, CallbackMsg(
                    ConnectState.PROVISION_SUCCESS.code,
                    ConnectState.PROVISION_SUCCESS.msg
                )
            )
        } else if (msg.code == ConnectState.DISCONNECTED.code) {
            if (!hasProvisioned.element) {//只有配网成功的情况，才需要重连
                Log.d(MeshSDK.TAG, "===>-mesh-发现配网过程中连接断开了，现在尝试去重连")
                // retryTimes is counted here but not checked, unlike in the resource-failure
                // branch.
                MeshSDK.retryTimes++
                MeshSDK.innerDisConnect()
                MeshSDK.realStartProvision(uuid, callback, networkKey)
            } else if (MeshSDK.needReconnect) {
                MeshSDK.tryReconnect(networkKey)
            }
        } else if (msg.code == ConnectState.CONNECT_BLE_RESOURCE_FAILED.code) {
            MeshSDK.isConnecting.set(false)
            // Retries while retryTimes is 0 through 9, so at most ten restarts; with retryTimes at
            // 10, the failure goes to the caller and the counter resets.
            if (!hasProvisioned.element && MeshSDK.retryTimes < 10) {
                Log.d(MeshSDK.TAG, "===>-mesh-出现133错误,连接异常断开，现在尝试重新配网")
                MeshSDK.retryTimes++
                MeshSDK.innerDisConnect()
                // After this failure the GATT is cleared as well as disconnected before
                // provisioning is restarted.
                MeshHelper.clearGatt()
                MeshSDK.realStartProvision(uuid, callback, networkKey)
            } else {//直接回调失败
                MeshSDK.retryTimes = 0
                if (ConnectState.DISCONNECTED.code != msg.code || hasProvisionStart.element) {
                    MeshHelper.unRegisterConnectListener()
                    MeshSDK.doMapCallback(
                        map.element as HashMap<String, Any>, callback, CallbackMsg(
                            ConnectState.PROVISION_FAILED.code,
                            ConnectState.PROVISION_FAILED.msg
                        )
                    )
                } else {
                    MeshSDK.doMapCallback(
                        map.element as HashMap<String, Any>,
                        callback,
                        msg
                    )
                }
            }
        } else {
            // Any other code counts as provisioning having started and is forwarded unchanged.
            hasProvisionStart.element = true
            MeshSDK.doMapCallback(map.element as HashMap<String, Any>, callback, msg)
        }
    }

    override fun onError(msg: CallbackMsg) {
        MeshSDK.isConnecting.set(false)
        if (msg.code == ConnectState.STOP_CONNECT.code) {
            //用户取消配网
        }
        // 直接回调失败
        (map.element as HashMap<String, Any>).clear()
        (map.element as HashMap<String, Any>)["message"] = msg.msg
        (map.element as HashMap<String, Any>)["code"] = msg.code
        callback.onResult(map.element as HashMap<String, Any>)
        // Clears only the caller's reconnect flag, not MeshSDK.needReconnect, which the disconnect
        // branch reads.
        needReconnect.element = false
    }
}
