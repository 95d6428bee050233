/*
 * Turns a mesh scan into a connection: the first scanned device is connected with authentication
 * requested, and the outcome is passed to every registered GATT connect callback through MeshSDK.
 * It shares MeshSDK.isConnecting, which it clears on success or error. It also shares
 * MeshSDK.needReconnect, which gates automatic reconnection with the stored network key and is
 * switched off when the connection is stopped.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.util.Log
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState

internal class ConnectScanCallback(private val networkKey:String) : ScanCallback {

    override fun onScanResult(devices: List<ExtendedBluetoothDevice>, updatedIndex: Int?) {
        //扫描到数据，连接节点
        if (devices.isNotEmpty()) {
            // Only devices[0] is used; scanning stops first and any other devices in the list are
            // ignored.
            MeshHelper.stopScan()
            LogUtil.d(
                MeshSDK.TAG,
                "===>-mesh- 扫描到待配对节点 connect onScanResult:" + devices[0].getAddress()
            )
            MeshHelper.connect(devices[0], true, object : ConnectCallback {

                override fun onConnect() {
                    MeshSDK.stopScan()
                    MeshSDK.isConnecting.set(false)
                    MeshSDK.notifyAllGattConnectCallback(
                        CallbackMsg(
                            ConnectState.COMMON_SUCCESS.code,
                            ConnectState.COMMON_SUCCESS.msg
                        )
                    )
                }

                override fun onConnectStateChange(msg: CallbackMsg) {
                    LogUtil.d(MeshSDK.TAG, "===>-mesh-connect onConnectStateChange:" + msg.msg + ",needReconnect:" + MeshSDK.needReconnect)
                    // Reconnects only for a disconnect or BLE resource failure while needReconnect
                    // is true; every other state change is just logged.
                    if ((msg.code == ConnectState.DISCONNECTED.code || msg.code == ConnectState.CONNECT_BLE_RESOURCE_FAILED.code) && MeshSDK.needReconnect) {
                        if (msg.code == ConnectState.DISCONNECTED.code) {
                            Log.d(MeshSDK.TAG, "===>-mesh-连连断开了")
                        }
                        if (msg.code == ConnectState.CONNECT_BLE_RESOURCE_FAILED.code) {
                            Log.d(MeshSDK.TAG, "===>-mesh-出现133错误,连接异常断开")

                        }
                        MeshSDK.tryReconnect(networkKey)
                    }
                }

                override fun onError(msg: CallbackMsg) {
                    MeshSDK.isConnecting.set(false)
                    LogUtil.d(MeshSDK.TAG, "===>-mesh-connect连接出现异常。" + msg.code + ":" + msg.msg)

                    if (msg.code == ConnectState.STOP_CONNECT.code) {
                        // Turning off needReconnect here makes later disconnect events skip
                        // tryReconnect.
                        MeshSDK.needReconnect = false
                    }
                    MeshSDK.notifyAllGattConnectCallback(msg)
                }

            }) // true 是否需要认证
        }
    }

    /**
     * Scan errors go straight to the listeners; isConnecting is left unchanged here.
     */
    override fun onError(msg: CallbackMsg) {
        MeshSDK.notifyAllGattConnectCallback(msg)
    }
}
