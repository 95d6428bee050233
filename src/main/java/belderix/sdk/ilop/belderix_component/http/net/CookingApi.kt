/*
 * Declares three Retrofit endpoints: a home product category list, a scan-based login and a device
 * list. Each returns an RxJava Observable whose decoded response arrives in an MXBaseBean wrapper.
 */
package belderix.sdk.ilop.belderix_component.http.net

import com.belderix.bta.data.find.ProductCategory
import io.reactivex.Observable
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.bean.MyDeviceRes
import belderix.sdk.ilop.belderix_component.http.bean.ScanLoginRes
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CookingApi {

    /**
     * This path is the "home" variant. MXServiceApi.categoryInfo has the same return type but
     * calls /app/v1/product/categoryInfo.
     */
    @GET("/app/v1/product/home/categoryInfo")
    fun categoryInfo(): Observable<MXBaseBean<MutableList<ProductCategory>>>

    //扫码登录
    @POST("/app/v1/auth/sanlogin")
    fun sanlogin(@Body data: MutableMap<String, String>): Observable<MXBaseBean<ScanLoginRes>>

    //设备列表
    @GET("/app/v1/device/fetchDeviceList")
    fun fetchDeviceList(@QueryMap map: MutableMap<String, Any>): Observable<MXBaseBean<MyDeviceRes>>

}
