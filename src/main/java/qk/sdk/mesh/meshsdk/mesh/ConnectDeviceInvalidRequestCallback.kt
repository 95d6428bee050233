/*
 * Handles invalid connection requests from Nordic's BLE library by logging a debug message only.
 */
package qk.sdk.mesh.meshsdk.mesh

import no.nordicsemi.android.ble.callback.InvalidRequestCallback

import qk.sdk.mesh.meshsdk.util.LogUtil

/**
 * Bluetooth无效请求回调
 */
internal object ConnectDeviceInvalidRequestCallback : InvalidRequestCallback {
    override fun onInvalidRequest() {
        LogUtil.d("xwk", "===>蓝牙层-connectDevice:::invalid")
    }
}
