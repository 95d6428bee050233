/*
 * Mesh linking goes through a lazily built proxy over the configured IMeshLink class. bindAppKey
 * works directly with MeshHelper, chaining asynchronous callbacks. It finds the network key, lists
 * its app keys, and binds the first one to the node. Success is published through
 * LinkStatusManager.
 */
package com.ixlaren.lib_link_internal

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

internal object MeshLinkInternal {
    private const val TAG = "MeshLinkInternal"
    /**
     * This is captured on first access of the object, so meshTarget must be set first.
     */
    private val targetClass: Class<out IMeshLink>? = LinkConfigInternal.meshTargetClass


    private val proxy: IMeshLink by lazy {
        if (targetClass == null) {
            throw NullPointerException("not set meshlink target class")
        }
        LinkProxy.createProxy(targetClass.newInstance(), IMeshLink::class.java)
    }

    /**
     * Mesh连接
     */
     fun linkMeshInternal(device: ExtendedBluetoothDevice) {
        proxy.linkMeshInternal(device)
    }

    /**
     * 为节点绑定 AppKey，没有 AppKey 时创建一个
     */
    fun bindAppKey(uuid: String,key:String) {
        // If there is no current network key, the method does nothing.
        val nwkey: String? = MeshHelper.getCurrentNetworkKeyStr()
        if (nwkey != null) {
            LogUtil.d(TAG, "getCurrentNetworkKey:$nwkey")
            MeshHelper.getAppKeyByNetworkKey(nwkey, object : ArrayStringCallback {
                override fun onResult(result: ArrayList<String>) {
                    // Only the first app key in the list is bound. If there are several, the rest
                    // are ignored.
                    if (result.size > 0) {
                        LogUtil.d(TAG, "getAllApplicationKey:" + result[0])
                        MeshHelper.addApplicationKeyForNode(
                            uuid,
                            result[0],
                            object : MapCallback() {
                                override fun onResult(result: HashMap<String,Any>) {
                                    // Only an Int "code" that equals BIND_APP_KEY_SUCCESS produces
                                    // an update. Any other result is dropped without notice.
                                    if (result.get("code") != null && result["code"] is Int && result["code"] as Int ==  MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code ) {
                                        LogUtil.d(TAG, "bindApplicationKeyForNode success")
                                        // postValue is used because this callback may run off the
                                        // main thread. Observers get the latest value on the main
                                        // thread.
                                        LinkStatusManager.provisionStatusLiveData.postValue(MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code)
                                        LinkStatusManager.bindKeyResult.postValue(MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code)
                                    }
                                }
                            })
                    } else {
                        // When there is no app key, this call only creates one from key and logs
                        // the result. It binds nothing to the node.
                        LogUtil.d(TAG, "creat applicationKey,${MeshHelper.createApplicationKey(key)}")
                    }
                }
            })
        }
    }
}
