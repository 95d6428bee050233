/*
 * Immutable result of a QR-code scan login, holding the client id, ticket, status and token.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class ScanLoginRes(
        val clientid: String,
        val m_ticket: String,
        val qr_code_url: String,
        val status: Int,
        val token: String
)
