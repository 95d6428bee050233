/*
 * Pairs a nullable item list with nullable paging metadata.
 */
package belderix.sdk.ilop.belderix_component.http.base

class MxResponseList<T> : MXBean() {
	var list:List<T>? = null
	var page:MxPage? = null
}
