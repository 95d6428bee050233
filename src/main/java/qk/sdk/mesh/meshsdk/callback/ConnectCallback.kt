/*
 * Reports a completed connection and later state changes, with errors through onError.
 */
package qk.sdk.mesh.meshsdk.callback

import qk.sdk.mesh.meshsdk.bean.CallbackMsg

interface ConnectCallback : BaseCallback {

    fun onConnect()

    fun onConnectStateChange(msg: CallbackMsg)
}
