package belderix.sdk.ilop.belderix_component.http.bean

/**
 * mesh加入组网用
 */
data class MeshJson(
        var network_key: String,
        var mesh_rule: String
)
