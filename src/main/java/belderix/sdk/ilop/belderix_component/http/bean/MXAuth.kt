package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 登录token等信息实体类
 */
data class MXAuth(
        var token: String,
        var identityid: String?
)
