/*
 * Reacts to the outcome of a mesh network import: success continues into the main screen, while an
 * error notifies the login listener and posts a network-timeout message.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.util.Log

import com.aliyun.iot.aep.sdk.framework.AApplication

import belderix.sdk.ilop.belderix_component.R

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.StringCallback

class ImportMeshConfigLoginCallback : StringCallback() {
    override fun onResultMsg(s: String) {
        MXIlopHelper.hasImport = true
        MXIlopHelper.loadHomeIdSp()
        MXIlopHelper.toMainAct()
    }

    override fun onError(msg: CallbackMsg) {
        super.onError(msg)
        Log.e("xwk", "importMeshNetwork---------")
        MXIlopHelper.loginListener?.onFailed()
        // The event is posted even when no login listener is registered, because the safe call
        // above skips only the listener.
        MXIlopHelper.postOaEvent(
            "FISH_LOGIN_ACT",
            AApplication.getInstance().resources.getString(R.string.timeout_check_newwork)
        )
    }
}
