/*
 * Response paging info holding a total, the page number and the page size.
 */
package belderix.sdk.ilop.belderix_component.http.bean.res

data class MxPage(
    val total: Int,
    val page_no: Int,
    val page_size: Int
)
