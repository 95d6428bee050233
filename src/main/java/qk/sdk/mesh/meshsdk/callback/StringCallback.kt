/*
 * Callback delivering a string result, with errors going to onError.
 */
package qk.sdk.mesh.meshsdk.callback

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.util.LogUtil

abstract class StringCallback : BaseCallback {


    abstract fun onResultMsg(msg: String)

    /**
     * The default only logs the code and message; override it to handle failures.
     */
    override fun onError(msg: CallbackMsg) {
        LogUtil.d("StringCallback--error", "code:${msg.code}   msg${msg.msg}")
    }
}
