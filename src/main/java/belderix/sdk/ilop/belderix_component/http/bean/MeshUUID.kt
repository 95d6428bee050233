package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 获取uuid入参出参
 */
data class MeshUUID(
        var uuid: String
)
