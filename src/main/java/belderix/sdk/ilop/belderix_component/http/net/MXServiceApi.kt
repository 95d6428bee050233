/*
 * Describes the app's backend REST calls as a Retrofit interface, grouped by the banner comments:
 * login and account, device binding, mesh keys, virtual buttons and rules, device groups, weather,
 * files and upgrades, help and feedback, push records, and a generic pass-through. Each method
 * only describes a request. A Retrofit instance turns the interface into an implementation, and a
 * request goes out when the returned Observable is subscribed. Most responses are decoded into
 * MXBaseBean, MXBaseListBean or MXEmptyBean wrappers. The exceptions are downLoadH5ZipFile, which
 * yields the raw ResponseBody, and findFeedbackRely, which yields MXFeedbackBean. The interface
 * holds no state, so each call is independent of the others.
 */
package belderix.sdk.ilop.belderix_component.http.net

import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import com.belderix.bta.data.find.ProductCategory
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.widget.upload.bean.OssUploadReq
import io.reactivex.Observable
import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.bean.ActionRule
import belderix.sdk.ilop.belderix_component.http.bean.AttrConfig
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackUnread
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.MeshUUID
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.http.bean.UploadFileBean
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnRule
import belderix.sdk.ilop.belderix_component.http.bean.res.FaqProductRes
import belderix.sdk.ilop.belderix_component.http.bean.res.MXFeedbackBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MXServiceApi {

    /**
     * 验证码登录
     */
    @POST("/app/v1/auth/verifyCodeLogin")
    fun loginByCode(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXAuth>>

    /**
     * 密码登录
     */
    @POST("/app/v1/auth/login")
    fun login(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXAuth>>

    /**
     * 自动登录
     */
    @POST("/app/v1/auth/autoLogin")
    fun loginByAuto(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXAuth>>

    /**
     * 发送验证码
     */
    @POST("/app/v1/auth/sendVerifyCode")
    fun sendIdentyCode(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 校验验证码
     */
    @POST("/app/v1/auth/checkVerifyCode")
    fun checkIdentyCode(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXAuth>>

    /**
     * 注册接口
     */
    @POST("/app/v1/auth/register")
    fun register(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXAuth>>

    /**
     * 重置密码
     */
    @POST("/app/v1/auth/resetPwdLogin")
    fun resetPwdLogin(@Body map: MutableMap<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 注销登录
     */
    @GET("/app/v1/user/logout")
    fun logout(): Observable<MXBaseBean<MXAuth>>

    /**
     * 注销账号
     */
    @DELETE("/app/v1/user/delete")
    fun delPersonalInfo(): Observable<MXBaseBean<PersonalInfo>>

    /**
     * 同步临时身份
     */
    @PUT("/app/v1/user/syncIdentityid")
    fun putIdentityId(@Body data: MXAuth): Observable<MXEmptyBean>

    /**
     * 获取第三方临时身份
     */
    @GET("/app/v1/user/getIdentityid")
    fun getIdentityId(@Query(value = "phone") phone: String): Observable<MXBaseBean<MXAuth>>

    /**
     * 第三方登录
     */
    @POST("/app/v1/auth/thirdLogin")
    fun thirdLogin(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 第三方注册
     */
    @POST("/app/v1/auth/thirdRegister")
    fun thirdRegister(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<MXAuth>>

    /////////////////////////////////////  设备绑定  //////////////
    /**
     * 设备绑定
     */
    @POST("/app/v1/device/bind")
    fun bindDevice(@Body data: BindDevice): Observable<MXBaseBean<BindDevice>>

    /**
     * 绑定被分享的设备
     */
    @POST("/app/v1/device/bindShared")
    fun bindSharedDevice(@Body data: MutableMap<String, String>): Observable<MXBaseBean<Any>>

    /**
     * 解绑被分享的设备
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/unbindShared", hasBody = true)
    fun unbindSharedDevice(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 强制解绑设备
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/forceUnbind", hasBody = true)
    fun unBindIlopDevice(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 删除设备接口
     */
    @PUT("/app/v1/device/reset")
    fun unbindDevice(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    ////////////////////////////////////  get  //////////////////////////////////////////

    /**
     * 获取属性到功能列表的映射接口
     */
    @GET("/app/v1/config/attr/mapping")
    fun findAttrConfig(): Observable<MXBaseBean<AttrConfig>>

    /**
     * 设备二维码信息
     */
    @GET("/app/v1/device/uuid")
    fun findDeviceUUIDs(): Observable<MXBaseListBean<DeviceIotIdWithUUIDBean>>

    /**
     * 获取商品分类
     */
    @GET("/app/v1/product/categoryInfo")
    fun categoryInfo(): Observable<MXBaseBean<MutableList<ProductCategory>>>

    /**
     * 网络二维码信息
     */
    @GET("/app/v1/device/info")
    fun getMeshIdByIotId(@Query("iotid") iotid: String): Observable<MXBaseBean<MeshUUID>>

    /**
     *推荐给出场景的联动条件
     */
    @GET("/app/v1/device/linkage/cond")
    fun findLinkageCond(@Query(value = "iotid") iotId: String): Observable<MXBaseListBean<LinkageCond>>

    /**
     * 获取网络秘钥
     */
    @GET("/app/v1/home/mesh/networkKey")
    fun getMeshNetwork(@Query("homeid") home_id: String): Observable<MXBaseBean<GetMeshNetKey>>


    /////////////////////////////////////////////////// 秘钥相关 //////////////////////////////////////////
    /**
     * 服务器上传Mesh Json数据
     */
    @PUT("/app/v1/home/mesh/update")
    fun uploadMeshJson(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MeshJson>>

    /**
     * 服务器下载Mesh Json数据
     */
    @GET("/app/v1/home/mesh/rule")
    fun downloadMeshJson(@Query("homeid") homeId: String): Observable<MXBaseBean<MeshJson>>


    ////////////////////////////////////** 虚拟按钮 **//////////////////////////////////////////////
    /**
     * 获取虚拟按钮列表
     */
    @GET("/app/v1/virtual/list")
    fun getVirtualBtns(@Query("homeid") home_id: String): Observable<MXBaseListBean<VirtualBtnBean>>

    /**
     * 新增虚拟按钮
     */
    @POST("/app/v1/virtual/create")
    fun addVirtualBtn(@Body data: MutableMap<String, String>): Observable<MXBaseBean<VirtualBtnBean>>

    /**
     * 编辑虚拟按钮
     */
    @PUT("/app/v1/virtual/update")
    fun updateVirtualBtn(@Body data: VirtualBtnBean): Observable<MXBaseBean<Any>>

    /**
     * 删除指定的虚拟按钮
     */
    @HTTP(method = "DELETE", path = "/app/v1/virtual/delete", hasBody = true)
    fun deleteVirtualBtn(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 获取虚拟按钮数据
     */
    @GET("/app/v1/virtual/info")
    fun getVirtualBtnInfo(@Query("virtual_id") virtual_id: Long): Observable<MXBaseBean<VirtualBtnRule>>

    ///////////////** 设置虚拟按钮规则 **/////////////
    /**
     * 创建虚拟按钮的一条线程规则
     */
    @POST("/app/v1/virtual/action/create")
    fun createVirtualAction(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<ActionRule>>

    /**
     * 更新/编辑指定线程
     */
    @PUT("/app/v1/virtual/action/update")
    fun updateVirtualAction(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除规则条件
     */
    @HTTP(method = "DELETE", path = "/app/v1/virtual/action/delete", hasBody = true)
    fun deleteVirtualRule(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除规则条件中的“提交项”
     */
    @HTTP(method = "DELETE", path = "/app/v1/virtual/action/delCommit", hasBody = true)
    fun delVirtualRuleCommit(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    ////////////////////////////////////////////////** 设备规则 **/////////////////////////////////////////////////////
    @GET("/app/v1/device/allRules")
    fun getAllRulesByIotId(@Query("bind_iotid") iotid: String): Observable<MXBaseBean<DeviceRules>>

    /**
     * 申请一条新的规则ID
     */
    @POST("/app/v1/device/sensor/create")
    fun createSensorRule(@Body data: DeviceRules.DeviceSensorRule): Observable<MXBaseBean<ActionRule>>

    /**
     * 获取指定设备的规则数据
     */
    @GET("/app/v1/device/sensor/rule")
    fun getSensorRule(
        @Query("iotid") iotid: String,
        @Query("identifier") identifier: String,
        @Query("value") value: String
    ): Observable<MXBaseListBean<SensorRule>>

    /**
     * 更新指定设备的/编辑规则
     */
    @PUT("/app/v1/device/sensor/update")
    fun updateDeviceRule(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除设备规则条件中的“提交项”
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/sensor/delCommit", hasBody = true)
    fun delDeviceRuleCommit(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除设备的全部规则
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/sensor/delete", hasBody = true)
    fun deleteSensorRule(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 修改指定按钮的名称
     */
    @PUT("/app/v1/device/prop/name")
    fun updateRuleButtonName(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>


    ////////////////////////////////////////////** 设备工程模式 **////////////////////////////////////////
    /**
     *  更新设备版本
     */
    @PUT("/app/v1/device/version/update")
    fun updateOTAVersion(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     *  更新设备名称
     */
    @PUT("/app/v1/device/updateNickname")
    fun updateDeviceName(@Body data: MutableMap<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    ///////////////////////////////////////////// 设备分组模块 ///////////////////////////////////////////////
    /**
     * 获取有效mesh的地址
     */
    @GET("/app/v1/device/group/ctrl/address")
    fun getValidGroupAddress(@Query(value = "network_key") network_key: String): Observable<MXBaseBean<GroupAddress>>

    /**
     * 获取设备组列表
     */
    @GET("/app/v1/device/group/ctrl/list")
    fun findGroups(@Query(value = "network_key") network_key: String): Observable<MXBaseListBean<MxDeviceGroup>>


    /**
     * 获取设备组详情
     */
    @GET("/app/v1/device/group/ctrl/info")
    fun getGroup(@Query(value = "group_id") group_id: Int): Observable<MXBaseBean<MxDeviceGroup>>

    /**
     * 新建
     */
    @POST("/app/v1/device/group/ctrl/create")
    fun saveGroup(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<MxDeviceGroup>>

    /**
     * 更新/编辑
     */
    @PUT("/app/v1/device/group/ctrl/update")
    fun updateGroup(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除部分分组设备
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/group/ctrl/node/delete", hasBody = true)
    fun delGroupNode(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除分组
     */
    @HTTP(method = "DELETE", path = "/app/v1/device/group/ctrl/delete", hasBody = true)
    fun delGroups(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    ////////////////////////////////////////////// 天气相关 //////////////////////////////////////////////


    /**
     * 获取点位数据
     */
    @GET("/app/v1/weather/location")
    fun getWeatherLocation(@Query(value = "keyword") keyword: String): Observable<MXBaseListBean<MxLocationBean>>

    /**
     * 天气
     */
    @GET("/app/v1/weather/oneHour")
    fun getWeather(@Query(value = "location_key") locationKey: String): Observable<MXBaseBean<MxWeatherBean>>


    /**
     * 获取逆地址编码
     */
    @GET("/app/v1/weather/geoToLocation")
    fun geoToLocation(
        @Query(value = "lon") lon: String,
        @Query("lat") lat: String
    ): Observable<MXBaseBean<MxLocationBean>>

    ////////////////////////////////////////////// fileconfig相关 //////////////////////////////////////////////

    /**
     * 请求并下载文件
     */
    @Streaming
    @GET
    fun downLoadH5ZipFile(@Url path: String): Observable<ResponseBody>

    /**
     * 检查App更新
     */
    @GET("/app/v2/help/upgradeInfo")
    fun checkUpdateApp(@Query("version") version: String): Observable<MXBaseBean<UpgradeVersionInfo>>

    /**
     * 检查面板更新
     */
    @GET("/app/v1/panel/upgradeInfo")
    fun checkUpdatePanel(): Observable<MXBaseBean<UpgradeVersionInfo>>

    /**
     * 获取H5面板信息
     */
    @GET("/app/v1/panel/h5/upgradeInfo")
    fun getPanelInfo(
        @Query("stamp") stamp: String,
        @Query("product_key") pk: String
    ): Observable<MXBaseBean<DevicePanelInfo>>

    ////////////////////////////////////////////// ** 公共检测 ** //////////////////////////////////////////////
    @GET("/app/v1/user/stat")
    fun user(): Observable<MXBaseBean<MXEmptyBean>>


    ////////////////////////////////////////////// 头像上传 //////////////////////////////////////////////
    /**
     * 获取oss的token
     */
    @GET("/app/v1/oss/stsPolicyToken")
    fun getOssToken(): Observable<MXBaseBean<OssUploadReq>>

    /**
     * 获取用户信息
     */
    @GET("/app/v1/user/info")
    fun getPersonalInfo(): Observable<MXBaseBean<PersonalInfo>>

    /**
     * 更新用户信息
     */
    @PUT("/app/v1/user/updateInfo")
    fun putPersonalInfo(@Body data: MutableMap<String, String>): Observable<MXBaseBean<PersonalInfo>>

    /**
     * 同意协议
     */
    @POST("/app/v1/privacy/read")
    fun protocolRead(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 检查用户协议更新情况
     */
    @GET("/app/v1/privacy/change")
    fun checkProtocol(): Observable<MXBaseBean<ProtocolBean>>


    /////////////////////////////////////////// ** ota 升级 ** ////////////////////////////////////////////////////
    /**
     * 获取升级提醒
     */
    @GET("/app/v1/ota/remind")
    fun otaRemind(): Observable<MXBaseBean<OTARemind>>

    /**
     * 获取升级版本信息
     */
    @GET("/app/v1/ota/newVersion")
    fun getOtaUpgradeInfo(@Query(value = "iotid") iotId: String): Observable<MXBaseBean<OTANewVersion>>

    /**
     * 获取需要升级的列表
     */
    @GET("/app/v1/ota/device")
    fun getOtaUpgradeList(): Observable<MXBaseBean<OTAUpgradeList>>

    ////////////////////////////////////////////// ** 问答模块 ** ////////////////////////////////////////////////////
    @GET("/app/v1/help/faqList")
    fun findFAQ(@QueryMap data: MutableMap<String, Any>): Observable<MXBaseListBean<MxTitleURLBean>>

    /**
     * Unlike findFAQ, which returns a list, this call returns a single MxTitleURLBean inside
     * MXBaseBean. The Int is written into the query string as text, so type 2 becomes
     * /app/v1/help/docInfo?doc_type=2. The interface gives no meaning to any particular number.
     */
    @GET("/app/v1/help/docInfo")
    fun getDocumentURL(@Query(value = "doc_type") type: Int): Observable<MXBaseBean<MxTitleURLBean>>

    /**
     * 获取已发布产品列表
     */
    @GET("/app/v1/product/list")
    fun findProductConfigList(): Observable<MXBaseListBean<MxProduct>>

    /**
     * 获取产品问答列表
     */
    @GET("/app/v1/help/faqProductList")
    fun faqProductList(@Query(value = "product_key") pk: String): Observable<MXBaseBean<FaqProductRes>>

    /**
     * 检查是否有反馈未读
     */
    @GET("/app/v1/feedback/unread")
    fun checkFeedbackUnread(): Observable<MXBaseBean<FeedbackUnread>>


    /**
     * 获取反馈列表
     */
    @GET("/app/v1/feedback/list")
    fun findFeedback(
        @Query(value = "page_no") page: Int,
        @Query(value = "page_size") pageSize: Int
    ): Observable<MXBaseListBean<FeedbackDetail>>


    /**
     * 新增反馈项
     */
    @POST("/app/v1/feedback/submit")
    fun addFeedback(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<FeedbackDetail>>

    /**
     * 发送反馈回复
     */
    @POST("/app/v1/feedback/sendMsg")
    fun addFeedbackRely(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<FeedbackReply>>

    /**
     * 获取分页得回复数据
     */
    @GET("/app/v1/feedback/msgList")
    fun findFeedbackRely(
        @Query(value = "feedback_id") feedbackId: Long, @Query(value = "page_no") page: Int,
        @Query(value = "page_size") pageSize: Int
    ): Observable<MXFeedbackBean>

    /**
     * 上传圖片
     */
    @Multipart
    @POST("/app/v1/oss/uploadImage")
    fun uploadImage(@Part data: MultipartBody.Part): Observable<MXBaseBean<UploadFileBean>>

    /**
     * 上传日志
     */
    @Multipart
    @POST("/app/v1/oss/uploadLog")
    fun uploadLog(
        @Part data: MultipartBody.Part,
        @Part("phone") phoneBody: RequestBody
    ): Observable<MXBaseBean<UploadFileBean>>


    /////////////////////////////////////  推送消息  /////////////////////////////////////////
    /**
     * 检测是否有未读推送消息
     */
    @GET("/app/v1/user/pushRecord/unread")
    fun checkPushRecordUnread(): Observable<MXBaseBean<PushRecordUnread>>

    /**
     * 获取推送消息列表
     */
    @GET("/app/v1/user/pushRecord")
    fun findPushMsg(@Query(value = "page_no") current_page: Int, @Query(value = "page_size") page_size: Int): Observable<MXBaseListBean<PushMsgItem>>

    /**
     * 删除推送消息
     */
    @HTTP(method = "DELETE", path = "/app/v1/user/pushRecord/delete", hasBody = true)
    fun deletePushRecord(@Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    ////////////////////////////////////////////// 自有服务器请求 //////////////////////////////////////////////
    @DELETE
    fun fetchOwnServerDELETE(@Url url: String, @QueryMap data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    @GET
    fun fetchOwnServerGET(@Url url: String, @QueryMap data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    @POST
    fun fetchOwnServerPOST(@Url url: String, @QueryMap data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

    @PUT
    fun fetchOwnServerPUT(@Url url: String, @Body data: MutableMap<String, Any>): Observable<MXBaseBean<Any>>

}
