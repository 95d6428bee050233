/*
 * Paging request with a page number and a page size that defaults to 20.
 */
package belderix.sdk.ilop.belderix_component.http.bean.req

open class BasePageBean(val page_no:Int, val page_size:Int? = 20) : BaseReq()
