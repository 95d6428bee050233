package belderix.sdk.ilop.belderix_component.H5Load

import android.content.Context
import belderix.sdk.ilop.belderix_component.http.base.Components
import org.json.JSONObject

/**
 * Which H5 panel package is installed for each product key, kept in shared preferences.
 */
object H5LocalCacheUtil {
    private const val PREFS = "h5_module_cache"

    /**
     * An installed panel: its version and the URL of its main page, or nulls when none is.
     */
    class H5ModuleLocalCache(val version: String?, val mainPage: String?)

    @JvmStatic
    fun getH5ModuleLocalCache(productKey: String?): H5ModuleLocalCache {
        val json = prefs().getString(productKey ?: "", null) ?: return H5ModuleLocalCache(null, null)
        return try {
            val obj = JSONObject(json)
            H5ModuleLocalCache(obj.optString("version"), obj.optString("mainPage").ifEmpty { null })
        } catch (e: Exception) {
            H5ModuleLocalCache(null, null)
        }
    }

    fun saveH5ModuleLocalCache(productKey: String, version: String?, mainPage: String) {
        val obj = JSONObject().put("version", version ?: "").put("mainPage", mainPage)
        prefs().edit().putString(productKey, obj.toString()).apply()
    }

    private fun prefs() = Components.getInstance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
