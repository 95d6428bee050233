package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 设备分组
 */
data class MxDeviceGroup(
        val group_id: Int, //组id
        val mesh_address: Int,
        var name: String, //组名称
        var roomid: String?, //房间id
        var room_name: String?,
        var ctime: Long,
        val network_key: String,
        val category_key: String,
        var nodes: List<MxGroupNode> //节点数组
)
