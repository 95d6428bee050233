/*
 * Extends MXBean and adds a nullable paged list payload in data.
 */
package belderix.sdk.ilop.belderix_component.http.base

class MXBaseListBean<T> : MXBean() {
    var data: MxResponseList<T>? = null
}
