package belderix.sdk.ilop.belderix_component.http.bean.res

/**
 * Description: faq product
 */
data class FaqProductRes(
    val err_pdf_url: ErrPdfUrl,
    val product_pdf_url: ProductPdfUrl?,
    val voice_pdf_url: VoicePdfUrl
)
