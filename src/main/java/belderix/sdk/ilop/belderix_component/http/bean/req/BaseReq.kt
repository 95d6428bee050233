/*
 * Request base class whose toMap passes this object to MapTrunPojo.object2Map and returns the
 * resulting mutable string-keyed map.
 */
package belderix.sdk.ilop.belderix_component.http.bean.req

import belderix.sdk.ilop.belderix_component.utils.MapTrunPojo

open class BaseReq {
    fun toMap(): MutableMap<String, Any> {
        return MapTrunPojo.object2Map(this)
    }
}
