package belderix.sdk.ilop.belderix_component.http.bean

/**
 * 标题、链接网页地址
 */
data class MxTitleURLBean(
    val title: String,
    val url: String,
    val content: String
)
