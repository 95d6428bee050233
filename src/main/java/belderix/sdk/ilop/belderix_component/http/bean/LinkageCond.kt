package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 条件描述
 */
data class LinkageCond(
        var identifier: String, //属性标识
        var name: String,
        var opCode: String,
        var dataType: DataType
) {
    /**
     * @param type 属性类型
     * @param specs 属性数据值
     */
    data class DataType(
            var specs: Map<String, Any>?,
            var type: String?
    )
}
