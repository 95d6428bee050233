/*
 * Entry point for mesh work: starts provisioning a device and binds a key to a uuid, both through
 * MeshLinkInternal.
 */
package com.belderix.lib_link

import com.ixlaren.lib_link_internal.MeshLinkInternal
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

object MeshLinkManager {


    /**
     * 配网
     */
    fun startProvision(device: ExtendedBluetoothDevice) {
        MeshLinkInternal.linkMeshInternal(device)
    }

    /**
     * 绑定密钥
     */
    fun bindAppKey(uuid: String, key: String) {
        MeshLinkInternal.bindAppKey(uuid, key)
    }
}
