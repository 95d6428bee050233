/*
 * Immutable paging metadata: total count, page number and page size.
 */
package belderix.sdk.ilop.belderix_component.http.base

data class MxPage (

	val total : Int,
	val page_no : Int,
	val page_size : Int
)
