/*
 * Callback delivering one string-keyed map as the result, with errors going to onError.
 */
package qk.sdk.mesh.meshsdk.callback

import java.util.HashMap

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.util.LogUtil

abstract class MapCallback : BaseCallback {

    abstract fun onResult(result: HashMap<String, Any>)

    /**
     * The default only logs the error; override it to handle failures.
     */
    override fun onError(msg: CallbackMsg) {
        LogUtil.d("MapCallback", "onError(),code->${msg.code},msg->${msg.msg}")
    }
}
