package belderix.sdk.ilop.belderix_component.http.base

/**
 * Reply wrapper of the app server: {"code":0,"message":"..","data":{..},"meta":{"code":..}}.
 */
class MXBaseBean<out T> : MXBean() {
    val data: T? = null
    val meta: Meta? = null

    class Meta {
        var code: Int = 0
        var message: String? = null
    }
}
