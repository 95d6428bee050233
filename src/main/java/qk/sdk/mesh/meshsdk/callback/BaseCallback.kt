/*
 * Subtypes receive failures through onError as a CallbackMsg carrying a code and message.
 */
package qk.sdk.mesh.meshsdk.callback

import qk.sdk.mesh.meshsdk.bean.CallbackMsg

interface BaseCallback {

    fun onError(msg: CallbackMsg)
}
