package belderix.sdk.ilop.belderix_component.http.bean.res

/**
 * Description: product pdf url
 */
data class ProductPdfUrl(
    val product_id: Int,
    val type: Int,
    val url: String,
    val version: Int
)
