/*
 * Reports a device's new OTA version through MXIlopHelper and manages a cached pending version
 * stored in SpUtil under NEW_VERSION. The cache is cleared only after a successful report. After a
 * failure the cached version stays, so it can be reported again with the two-argument overload.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import android.util.Log
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.utils.SpUtil
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper

object OTAUpdateHelper {

    private const val TAG = "OTAUpdateHelper"

    const val NEW_VERSION = "ota.new.version"

    /**
     * 上报设备ota版本更新
     */
    fun updateOTAVersion(context: Context, iotId: String, newVersion: String) {
        MXIlopHelper.updateOTAVersion(iotId, newVersion, object : ApiDataCallBack<Int>() {
            override fun onSuccess(data: Int?) {
                // Writing null clears the pending version, so hasOtaVersionCache then returns
                // false.
                SpUtil.putString(context, NEW_VERSION, null)
                Log.i(TAG, "updateOTAVersion success, clear version cache")
            }

            override fun onFail(code: Int, msg: String?) {
                Log.i(TAG, "updateOTAVersion failed, code: $code, msg: $msg")
            }
        })
    }


    fun updateOTAVersion(context: Context, iotId: String) {
        val newVersion = SpUtil.getString(context, NEW_VERSION)
        updateOTAVersion(context, iotId, newVersion)
    }

    fun hasOtaVersionCache(context: Context): Boolean {
        val newVersion = SpUtil.getString(context, NEW_VERSION)
        return !newVersion.isNullOrBlank()
    }
}
