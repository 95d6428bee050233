/*
 * Implements IMeshLink with MeshHelper. Provisioning requires a disconnected GATT link: a
 * connected or connecting link is disconnected first, and a connection-state listener starts
 * provisioning once a DISCONNECTED or CONNECT_BLE_RESOURCE_FAILED code arrives. Results are posted
 * as Int codes to LinkStatusManager.provisionStatusLiveData, the same LiveData that LinkState
 * exposes.
 */
package com.belderix.lib_link

import android.bluetooth.BluetoothProfile
import android.util.Log
import com.ixlaren.lib_link_internal.IMeshLink
import com.ixlaren.lib_link_internal.LinkStatusManager
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.MeshConstants

class MeshLinkByMeshSDK : IMeshLink {

    private val TAG = "MeshLinkByMeshSDK"

    override fun linkMeshInternal(device: ExtendedBluetoothDevice) {

        // Any state other than DISCONNECTED, such as disconnecting, takes the listener path. Only
        // connected and connecting trigger an explicit disconnect.
        if (MeshHelper.getGattConnectStatus() != BluetoothProfile.STATE_DISCONNECTED) {
            if (MeshHelper.getGattConnectStatus() == BluetoothProfile.STATE_CONNECTED || MeshHelper.getGattConnectStatus() == BluetoothProfile.STATE_CONNECTING) {
                Log.d(TAG, "===>-mesh-配网前发现Gatt正在连接或者已连接，现在去断开连接")
                MeshHelper.innerDisConnect()
            }
            Log.d(TAG, "===>-mesh-配网前发现Gatt并没有断开连接,现在开始等待Gatt断开连接然后去配网")
            MeshHelper.listenerConnectionState(object : MapCallback() {
                override fun onResult(result: HashMap<String, Any>) {
                    // Map values are compared by equality, so the boxed code must equal the
                    // constant's code.
                    if ((MeshConstants.ConnectState.DISCONNECTED.code == result["code"] || MeshConstants.ConnectState.CONNECT_BLE_RESOURCE_FAILED.code == result["code"])
                    ) {
                        connectAndProvision(device)
                    }
                }
            })
        } else {
            connectAndProvision(device)
        }
    }

    private fun connectAndProvision(device: ExtendedBluetoothDevice) {
        Log.d(TAG, "===>-mesh  cap-connectAndProvision")
        MeshHelper.connectAndProvision(
            device,
            object : MapCallback() {
                override fun onResult(result: HashMap<String, Any>) {
                    result.forEach { (t, u) ->
                        Log.e("jdoe", "result:$t,$u")
                    }
                    // Results whose code is missing or not an Int are only logged, never posted.
                    if (result["code"] is Int) {
                        LinkStatusManager.provisionStatusLiveData.postValue(result["code"] as Int?)
                    }
                }
            })
    }

}
