/*
 * Nearby-device record with optional fields, a display-name getter and a string-map conversion.
 */
package com.belderix.bta.data.find

/**
 * @description 设备配网-请求附近设备所得到的数据bean
 */
data class DeviceFindBean(
        val mac: String? = null,
        val name: String? = null,
        val pid: String? = null,
        val pk: String? = null,
        val icon: String? = null,
        val productName: String? = null,
        val uuid: String? = null,
        /** 设置一个初始为空的属性 */
        val productModel: String? = null
) {

    /** 自定义一个获取名字的方法 */
    fun nameImpl(): String? {
        // Reads productModel, not name, so it is null whenever productModel is absent.
        return productModel
    }

    /** 自定义bean转Map 属性 */
    fun toMap(): HashMap<String, Any> {
        // Nulls become empty strings because the map's values are non-null Any; productModel is
        // omitted, giving seven keys.
        return hashMapOf(
            "mac" to (mac ?:""),
            "name" to (name ?:""),
            "pid" to (pid ?:""),
            "pk" to (pk ?:""),
            "icon" to (icon ?:""),
            "productName" to (productName ?:""),
            "uuid" to (uuid ?:"")
        )
    }
}
