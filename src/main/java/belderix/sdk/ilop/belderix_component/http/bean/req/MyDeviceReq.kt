package belderix.sdk.ilop.belderix_component.http.bean.req

/**
 * Description: for request my device
 */
data class MyDeviceReq(
    var cate_type:Int,
    var page_no:Int,
    var page_size:Int? = 20) : BaseReq()
