/*
 * Holds one product record and classifies it by link type. Each is-method checks only the first
 * element of link_type_id, so an empty list makes every one of them false. isContainMesh accepts
 * 7..11, so it holds whenever isMeshLink, isWifiAndMeshLink, isComboMesh or isTaiLeMesh does, and
 * also for 9.
 */
package com.belderix.bta.data.find

/**
 * Only index 0 of link_type_id counts: with [8, 2], isWifiAndMeshLink is true and isWifi is false.
 */
data class MxProduct(
    val product_key: String,
    val name: String,
    val product_type: Int,
    val send_count: Int,
    val category_id: Int,
    val node_type: String,
    val feiyan_product_id: String,
    val panel_type_id: Int,
    val link_type_id: ArrayList<Int>,
    val status_config: Int,
    val icon: ArrayList<ProductIcon>,
    val share_type: Int,
    val sharing_mode: Int,
) {

    /**
     * type defaults to 0, so an icon can be built with no argument.
     */
    data class ProductIcon(val type: Int = 0)


    // 设备注册方式由 link_type_id 的第一个值决定
    /**
     * 是否是BLE辅助配网设备
     */
    fun isBleAuxiliary(): Boolean = link_type_id.isNotEmpty() && link_type_id[0]==5

    /**
     * 是否是TaiLe Mesh网关
     */
    fun isTaiLeMesh(): Boolean = link_type_id.isNotEmpty() && link_type_id[0]==11

    /**
     * wifi跟mesh兼容的产品
     */
    fun isWifiAndMeshLink(): Boolean = link_type_id.isNotEmpty() && link_type_id[0] == 8

    /**
     * MESH网关
     */
    fun isMeshLink(): Boolean = link_type_id.isNotEmpty() && link_type_id[0]==7

    /**
     * 包含MESH的网关
     */
    fun isContainMesh(): Boolean = link_type_id.isNotEmpty() && link_type_id[0] in 7..11

    /**
     * 是否是Combo Mesh网关
     */
    fun isComboMesh(): Boolean = link_type_id.isNotEmpty() && link_type_id[0]==10

    /**
     * Wifi直连产品
     */
    fun isWifi(): Boolean = link_type_id.isNotEmpty() && link_type_id[0]==2

    override fun toString(): String {
        // Unlike the generated form, String fields are wrapped in single quotes, and lists print
        // as, for example, [7, 2].
        return "MxProduct(product_key='$product_key', name='$name', product_type=$product_type, " +
                "send_count=$send_count, category_id=$category_id, node_type='$node_type', " +
                "feiyan_product_id='$feiyan_product_id', panel_type_id=$panel_type_id, " +
                "link_type_id=$link_type_id, status_config=$status_config, icon=$icon, " +
                "share_type=$share_type, sharing_mode=$sharing_mode)"
    }

}
