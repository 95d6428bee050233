/*
 * Holds paging numbers: the page number, the page size and a total.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class Page (
    val page_no: Int,
    val page_size: Int,
    val total: Int
        )
