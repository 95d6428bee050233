/*
 * Only logs the platform logout outcome under the MXIlopHelper tag, with code and message on
 * failure; nothing else changes.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.util.Log
import com.aliyun.iot.aep.sdk.login.ILogoutCallback

internal class AliLogoutCallback : ILogoutCallback {
    override fun onLogoutSuccess() {
        Log.d("MXIlopHelper", "ali onLogoutSuccess")
    }

    override fun onLogoutFailed(code: Int, msg: String?) {
        Log.d("MXIlopHelper", "ali onLogoutFailed code->$code,msg->$msg")
    }
}
