/*
 * Contract for linking a scanned ExtendedBluetoothDevice over the mesh.
 */
package com.ixlaren.lib_link_internal

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

interface IMeshLink {
    fun linkMeshInternal(device: ExtendedBluetoothDevice)
}
