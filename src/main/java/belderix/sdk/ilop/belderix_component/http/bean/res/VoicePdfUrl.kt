package belderix.sdk.ilop.belderix_component.http.bean.res

/**
 * Description: VoicePdfUrl
 */
data class VoicePdfUrl(
    val product_id: Int,
    val type: Int,
    val url: String,
    val version: Int
)
