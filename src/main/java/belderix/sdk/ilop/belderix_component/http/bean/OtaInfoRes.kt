/*
 * Describes one OTA firmware package, all as strings, and derives from them whether to update,
 * which upgrade type applies and a numeric sign-method code.
 */
package belderix.sdk.ilop.belderix_component.http.bean

import android.text.TextUtils

data class OtaInfoRes(
    val currentVersion: String,
    val details: String,
    val firmwareVersion: String,
    val moduleName: String,
    val otaType: String,
    val sign: String,
    val signMethod: String,
    val size: String,
    val status: String,
    val url: String
) {
    fun needUpdate(): Boolean {
        // Any textual difference counts, so firmwareVersion 1.0.1 against currentVersion 1.0.2
        // also returns true.
        return !TextUtils.equals(firmwareVersion, currentVersion)
    }

    // 1: "CONFIRM" status, 2: any other status
    fun upgradeType():Int{
        if (TextUtils.equals("CONFIRM",status)){
            return   1
        }
        return 2
    }

    // every sign method is treated as MD5 (1)
    fun signMethodType():Int{
        return when {
            TextUtils.equals(signMethod,"MD5")->  1
            else-> 1
        }
    }
}
