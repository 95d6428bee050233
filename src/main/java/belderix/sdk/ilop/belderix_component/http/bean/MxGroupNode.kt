/*
 * Holds one device in a group: its identity is fixed, while the group and room fields stay null
 * until assigned.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxGroupNode(
    val iotid: String,
    val uuid: String,
    val product_key: String,
    val is_master: Int,
    var groupId: Int? = null,
    var groupName: String? = null,
    var groupRoomId: String? = null,
    var groupRoomName: String? = null,
)
