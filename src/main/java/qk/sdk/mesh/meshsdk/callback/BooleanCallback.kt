/*
 * Callback for a true/false outcome, with errors going to onError.
 */
package qk.sdk.mesh.meshsdk.callback

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.util.LogUtil

abstract class BooleanCallback : BaseCallback {

    abstract fun onResult(result: Boolean)

    /**
     * The default only logs the code and message; subclasses must override to react to failures.
     */
    override fun onError(msg: CallbackMsg) {
        LogUtil.d("BooleanCallback--error", "code:${msg.code}   msg${msg.msg}")
    }
}
