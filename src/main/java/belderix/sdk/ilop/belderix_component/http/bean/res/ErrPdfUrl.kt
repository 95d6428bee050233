package belderix.sdk.ilop.belderix_component.http.bean.res

/**
 * Description: ErrPdfUrl
 */
data class ErrPdfUrl(
    val product_id: Int,
    val type: Int,
    val url: String,
    val version: Int
)
