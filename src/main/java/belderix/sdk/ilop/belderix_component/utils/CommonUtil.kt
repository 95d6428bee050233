package belderix.sdk.ilop.belderix_component.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.inputmethod.InputMethodManager
import belderix.sdk.ilop.belderix_component.http.base.Components

object CommonUtil {
    /**
     * Name of the setting that holds the app server's address: a JVM system property, else a
     * meta-data entry of the application in the manifest.
     */
    const val KEY_BASE_URL = "belderix.base_url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080"
    private var lastClickTime = 0L

    /**
     * App server address, read from the setting KEY_BASE_URL each time it is asked for.
     */
    val BASE_URL: String
        get() = System.getProperty(KEY_BASE_URL)?.takeIf { it.isNotBlank() }
            ?: metaData(KEY_BASE_URL)?.takeIf { it.isNotBlank() }
            ?: DEFAULT_BASE_URL

    private fun metaData(key: String): String? = try {
        val context: Context = Components.getInstance().context
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: Exception) {
        null
    }

    fun printLog(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    /**
     * True when called again within 500 ms of the last call.
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClickTime < 500
        lastClickTime = now
        return fast
    }

    fun hideSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * At most the first length characters; "" for null.
     */
    fun subStr(str: String?, length: Int): String {
        if (str == null) return ""
        return if (str.length > length) str.substring(0, length) else str
    }

    /**
     * The 12 hex characters a combo device puts in the MAC field of its mesh UUID: the start of
     * the MD5 of its Wi-Fi device name.
     */
    fun getMD5FromUUID(uuid: String): String {
        val hex = uuid.replace("-", "")
        return if (hex.length >= 26) hex.substring(14, 26) else ""
    }

    /**
     * A property value as the number sent to a device: "1" gives 1, "25.5" gives 25,
     * "true"/"false" give 1/0; empty or other text gives 0.
     */
    fun getTypedValue(value: String?): Int {
        if (value.isNullOrEmpty()) return 0
        value.toIntOrNull()?.let { return it }
        value.toDoubleOrNull()?.let { return it.toInt() }
        return when (value.lowercase()) {
            "true" -> 1
            else -> 0
        }
    }
}
