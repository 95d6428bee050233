/*
 * Holds one device entry from a device list and derives display states from its integer flags,
 * where the value 1 means true.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MyDeviceBean(
    val ProductId: Int,
    val category_extend: String?,
    val icon_type: String?,
    val link_type_id: String?,
    val category_id: Int,
    val feiyan_product_id: String,
    val iot_id: String,
    val image: String,
    val product_name: String,
    val name: String,
    val product_model: String,
    val nickname: String,
    val node_type: String,
    val product_key: String,
    val product_type: Int,
    val send_count: Int,
    val share_type: Int,
    val sharing_mode: Int,
    val status_config: Int,
    var device_online: Int,
    var powerSwitch: Int,
    val owner: Int,
    val localStatus: String?,
    var mType: Int? = 1
) {
    fun isCooking() = mType == 1
    fun isOnline() = device_online == 1
    fun powerOn() = powerSwitch == 1 && isOnline()
    /**
     * Gives the opposite switch value: 1 becomes 0, and any other value, including 0, becomes 1.
     */
    fun powerReverse() = if (powerSwitch == 1) 0 else 1

    /**
     * The nickname may hold several parts joined by "@"; otherwise the plain name is used.
     */
    fun nameImpl(): String {
        // A nickname without "@" falls through to the plain name.
        if (nickname.isNotEmpty() && nickname.contains("@")) {
            val list = nickname.split("@")
            // For "a@b@c" the split gives three parts, so "b" is returned; for "a@b" it gives two
            // parts, so "a" is returned.
            return if (list.size > 2) {
                list[1]
            } else if (list.size > 1) {
                list[0]
            } else {
                nickname
            }
        }
        return name
    }
}
