/*
 * Holds the shared request headers and common params, and hands out API interfaces created by
 * HttpManager. The headers are filled once, on first access to the object, and authorization is
 * read from MXPreference at that moment. init passes both maps to HttpManager, and refreshToken
 * later replaces the authorization header after a token change.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.content.Context
import android.util.ArrayMap

import belderix.sdk.ilop.belderix_component.http.net.CookingApi
import belderix.sdk.ilop.belderix_component.http.net.HttpManager
import belderix.sdk.ilop.belderix_component.http.net.MXServiceApi
import belderix.sdk.ilop.belderix_component.utils.MXPreference

object HttpHelper {
    private const val KEY_AUTHORIZATION = "authorization"
    private val headers = ArrayMap<String, String>();
    private val commonParams = ArrayMap<String, String>()
    init {
        headers["platform"] = "android"
        headers["Content-type"] = "application/json;charset=UTF-8"
        headers["appid"] = "YOUR_APP_ID"
        headers["version"] = "1.0.0"
        headers[KEY_AUTHORIZATION] = MXPreference.getToken()

    }

    fun init(context: Context,baseUrl:String){
        HttpManager.initManager(context,baseUrl,commonParams,headers)
    }
    fun getService(): MXServiceApi {
        return HttpManager.create(MXServiceApi::class.java)
    }
    /**
     * Each read calls HttpManager.create again.
     */
    @get:JvmName("service") val service: MXServiceApi get() = getService()
    fun getCookingService():CookingApi{
        return HttpManager.create(CookingApi::class.java)
    }

    fun refreshToken(){
        HttpManager.setPublicHeader(KEY_AUTHORIZATION, MXPreference.getToken())
    }

    /**
     * Logged in here means only that the stored token is non-empty.
     */
    fun isLogin():Boolean = MXPreference.getToken().isNotEmpty()
}
