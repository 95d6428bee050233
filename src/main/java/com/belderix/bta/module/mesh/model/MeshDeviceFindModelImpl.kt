/*
 * Starts and stops the mesh SDK scan, passing "unProvisioned" as the scan argument. Results go to
 * the caller's map callback and errors to its int callback.
 */
package com.belderix.bta.module.mesh.model

import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback

class MeshDeviceFindModelImpl {
    fun onStartScan(callBack: ArrayMapCallback, errorCallback: IntCallback) {
        MeshSDK.startScan("unProvisioned", callBack, errorCallback)
    }

    fun stopScan() {
        MeshSDK.stopScan()
    }
}
