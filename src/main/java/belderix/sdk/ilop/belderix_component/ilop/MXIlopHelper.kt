/*
 * A singleton that runs the app's account and cloud requests: login in several forms,
 * registration, logout, feedback, FAQ, device groups, weather and OTA checks. Most request methods
 * build a parameter map and send it through HttpHelper.service, usually with
 * SchedulerUtils.ioToMain. Each reply goes to its own observer or callback class. The mesh login
 * path goes through importMeshConfigAndLogin and ImportMeshCallback, then toMainAct, which reports
 * success to loginListener and posts an OAEventMessage on EventBus. Logout goes through
 * toLoginAndClearData and clearData, which stop the mesh connection and wipe preferences, caches
 * and the global product list. The object keeps shared mutable state in loginListener, hasImport
 * and isFirstOpenApp.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.openaccount.callback.LoginCallback
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel
import com.aliyun.alink.linksdk.tmp.api.DeviceManager
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.belderix.bta.ApplicationHelper
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.DataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.OtaProgressInfo
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import com.belderix.bta.event.OAEventMessage
import com.belderix.bta.utils.SpUtil
import com.belderix.bta.utils.UserHomeCachHelper
import com.belderix.bta.utils.upgrade.UpgradeHelper
import com.belderix.bta.widget.upload.bean.OssUploadReq

import io.reactivex.schedulers.Schedulers

import java.io.File

import belderix.sdk.ilop.belderix_component.R
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem
import belderix.sdk.ilop.belderix_component.http.bean.res.FaqProductRes
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import no.nordicsemi.android.meshprovisioner.ApplicationKey

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.LogUtil

object MXIlopHelper {

    private const val TAG = "MXIlopHelper"
    /**
     * Receives onSuccess from toMainAct, and onFailed when the mesh import fails or throws. Every
     * call site uses ?., so nothing is reported while it is null, for example after clearListener.
     */
    internal var loginListener: LoginListener? = null
    /**
     * Set to true only by ImportMeshCallback.onResultMsg and reset to false only by clearData.
     * While it is true, importMeshConfigAndLogin does not import the mesh network again.
     */
    var hasImport = false
    /**
     * Set to true by every postOaEvent call.
     */
    private var isCallback = false
    /**
     * Reloaded from SpUtil in toLoginAndClearData, with true as the default when the key is
     * absent.
     */
    var isFirstOpenApp = true


    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    fun setLoginListener(loginListener: LoginListener) {
        MXIlopHelper.loginListener = loginListener
    }

    fun clearListener() {
        loginListener = null
    }


    /**
     * A null message is replaced by the localized operation_failed_try_again text, but an empty
     * string is kept as it is; toMainAct relies on this. Without named arguments the event carries
     * success false and code -1. Subscribers of the default EventBus tell events apart by type.
     */
    internal fun postOaEvent(type: String, message: String?, success: Boolean = false, code: Int = -1) {
        isCallback = true
        val eventMessage = OAEventMessage()
        eventMessage.type = type
        eventMessage.success = success
        eventMessage.message =
            message ?: AApplication.getInstance().resources.getString(R.string.operation_failed_try_again)
        eventMessage.code = code
        EventBus.getDefault().post(eventMessage)
    }

    fun login(account: String, pwd: String, area: String) {
        // The client id comes from UpgradeHelper under KEY_MX_CLIENT_ID and is an empty string
        // when nothing is stored. Every login and register method here sends it as clientid.
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val loginParam = mutableMapOf(
            "account" to account,
            "password" to pwd,
            "clientid" to clientId,
            "area" to area
        )
        // If HttpHelper.service is null, the safe calls skip the request entirely. No observer
        // runs and no event is posted, so the caller gets no reply.
        HttpHelper.service?.login(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(LoginObserver())
    }

    /**
     * 验证码登录
     * @param account 手机号
     * @param code 验证码
     */
    fun loginByCode(account: String, code: String) {
        // The area is fixed to "86" here and in loginByOneKey, while login and the register
        // methods take it as a parameter.
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val loginParam = mutableMapOf(
            "account" to account,
            "code" to code,
            "clientid" to clientId,
            "area" to "86"
        )
        HttpHelper.service?.loginByCode(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(LoginByCodeObserver())
    }

    /**
     * 一键登录
     */
    fun loginByOneKey(umTokenRet: String) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val loginParam = mutableMapOf(
            "token" to umTokenRet,
            "clientid" to clientId,
            "area" to "86"
        )
        HttpHelper.service?.loginByAuto(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(LoginByOneKeyObserver())
    }

    fun authLogin(platform: Int, openId: String) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        // The map is typed String to Any because platform is an Int while the other values are
        // Strings.
        val loginParam = mutableMapOf<String, Any>(
            "platform" to platform,
            "openid" to openId,
            "clientid" to clientId
        )
        HttpHelper.service?.thirdLogin(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AuthLoginObserver())
    }

    /**
     * Sends the same thirdLogin request as the overload above. The only difference is that the
     * lambda is handed to AuthLoginRetryObserver, which decides when to call it.
     */
    fun authLogin(platform: Int, openId: String, authLogin: () -> Unit) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val loginParam = mutableMapOf<String, Any>(
            "platform" to platform,
            "openid" to openId,
            "clientid" to clientId
        )
        HttpHelper.service?.thirdLogin(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AuthLoginRetryObserver(authLogin))
    }

    fun authRegister(
        aty: BaseActivity,
        platform: Int,
        openId: String,
        account: String,
        code: String,
        area: String,
    ) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val registerParam = mutableMapOf<String, Any>(
            "platform" to platform,
            "account" to account,
            "openid" to openId,
            "code" to code,
            "clientid" to clientId,
            "area" to area
        )
        // The activity is passed to AuthRegisterObserver together with the reply.
        HttpHelper.service?.thirdRegister(registerParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AuthRegisterObserver(aty))
    }


    /**
     * 和云端账号同步登录
     */
    internal fun aliLogin(mxAuth: MXBaseBean<MXAuth>) {
        // The LOGIN_ALI event is posted before the cloud login starts, and it carries success
        // false because that is the default. The token passed on comes from mxAuth.data and is
        // null when data is null.
        postOaEvent("LOGIN_ALI", mxAuth.message)
        LoginBusiness.authCodeLogin(mxAuth.data?.token, AliLoginCallback(mxAuth))
    }

    internal fun uploadIdentityId(mxAuth: MXBaseBean<MXAuth>) {
        // Starts an asynchronous credential refresh, and UploadIdentityIdListener receives the
        // result. If getInstance returns null, nothing is started.
        IoTCredentialManageImpl.getInstance(AApplication.getInstance())?.asyncRefreshIoTCredential(
            UploadIdentityIdListener(mxAuth)
        )
    }

    fun downloadMxProduct() {
        // The product config list is fetched off the main thread, and
        // MXIlopHelperDownloadMxProductObserver receives the result on the main thread.
        HttpHelper.service?.findProductConfigList()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperDownloadMxProductObserver())
    }

    fun downloadAttrConfig() {
        // Both subscribeOn and observeOn use Schedulers.io, so DownloadAttrConfigObserver runs on
        // a background thread, unlike the observers behind ioToMain.
        HttpHelper.service?.findAttrConfig()?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())?.subscribe(DownloadAttrConfigObserver())
    }

    fun downloadMesh() {
        // The mesh JSON is requested for the home the user has currently selected, as cached by
        // UserHomeCachHelper.
        val mCurrentHomeId = UserHomeCachHelper.userSelectHomeId()
        HttpHelper.service?.downloadMeshJson(mCurrentHomeId)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(DownloadMeshObserver())
    }

    /**
     * A successful reply goes into importMeshConfigAndLogin. On cancel the import is skipped and
     * toMainAct runs directly, so the login still ends in the success event.
     */
    class DownloadMeshObserver : SCObserver<MXBaseBean<MeshJson>>() {

        override fun success(bean: MXBaseBean<MeshJson>) {
            importMeshConfigAndLogin(bean)
        }

        override fun cancel(bean: MXBaseBean<MeshJson>) {
            toMainAct()
        }
    }


    /**
     * Picks the network JSON to import and hands it to MeshSDK. The outcome arrives later in
     * ImportMeshCallback, or right away in the catch block if an exception is thrown.
     */
    internal fun importMeshConfigAndLogin(bean: MXBaseBean<MeshJson>) {
        Log.d(TAG, "importMeshConfigAndLogin: ")
        try {
            // mesh_rule is the server's network JSON as a string. A parse failure throws and is
            // handled by the catch block below.
            val jsonObject = JSONObject.parseObject(bean.data?.mesh_rule)
            LogUtil.d(TAG, "===>-mesh-json:${jsonObject?.toJSONString()}")
            // If parsing gives null or an object that serializes to "{}", the built-in network
            // JSON literal is used. Otherwise the parsed object is serialized again and used.
            val jsonString = if (jsonObject == null || jsonObject.toJSONString() == "{}") {
                "{\"nodes\":[{\"sequenceNumber\":26398,\"unicastAddress\":\"0001\",\"deviceKey\":\"YOUR_DEVICE_KEY_1\",\"configComplete\":true,\"features\":{\"proxy\":2,\"relay\":2,\"friend\":2,\"lowPower\":2},\"security\":\"low\",\"blacklisted\":false,\"elements\":[{\"models\":[{\"bind\":[],\"modelId\":\"0001\",\"subscribe\":[]}],\"name\":\"Element: 0x0001\",\"index\":0,\"location\":\"0000\"}],\"name\":\"nRF Mesh Provisioner\",\"defaultTTL\":5,\"UUID\":\"591D8AE99D164D7299E62308528609C8\",\"appKeys\":[],\"netKeys\":[{\"index\":0,\"updated\":false}]},{\"sequenceNumber\":7,\"crpl\":\"0000\",\"unicastAddress\":\"0101\",\"deviceKey\":\"YOUR_DEVICE_KEY_2\",\"pid\":\"0000\",\"configComplete\":false,\"vid\":\"0000\",\"features\":{\"proxy\":1,\"relay\":1,\"friend\":1,\"lowPower\":1},\"security\":\"low\",\"blacklisted\":false,\"elements\":[{\"models\":[{\"bind\":[0],\"modelId\":\"0000\",\"subscribe\":[]},{\"bind\":[0],\"modelId\":\"0002\",\"subscribe\":[]},{\"bind\":[0],\"modelId\":\"09220000\",\"subscribe\":[]}],\"name\":\"Element: 0x0101\",\"index\":0,\"location\":\"0000\"}],\"name\":\" MiCOKit-Light F12B\",\"defaultTTL\":5,\"UUID\":\"220971A17079002BF1D0637804020000\",\"appKeys\":[{\"index\":0,\"updated\":false}],\"netKeys\":[{\"index\":1,\"updated\":false}],\"cid\":\"0922\"}],\"\$schema\":\"http://json-schema.org/draft-04/schema#\",\"provisioners\":[{\"allocatedGroupRange\":[{\"lowAddress\":\"C000\",\"highAddress\":\"FEFF\"}],\"nextAvailableAddress\":258,\"provisionerName\":\"nRF Mesh Provisioner\",\"UUID\":\"591D8AE99D164D7299E62308528609C8\",\"allocatedUnicastRange\":[{\"lowAddress\":\"0001\",\"highAddress\":\"7FFF\"}],\"allocatedSceneRange\":[{\"firstScene\":\"0001\",\"lastScene\":\"3333\"}]}],\"scenes\":[],\"groups\":[{\"address\":\"D000\",\"name\":\"D000\",\"parentAddress\":\"0000\"},{\"address\":\"D002\",\"name\":\"D002\",\"parentAddress\":\"0000\"},{\"address\":\"D003\",\"name\":\"D003\",\"parentAddress\":\"0000\"}],\"meshName\":\"nRF Mesh Network\",\"id\":\"TBD\",\"appKeys\":[{\"name\":\"Application Key 1\",\"index\":0,\"boundNetKey\":1,\"key\":\"YOUR_APP_KEY_1\"}],\"netKeys\":[{\"phase\":0,\"isCurrent\":0,\"minSecurity\":\"high\",\"name\":\"Network Key 1\",\"index\":0,\"key\":\"YOUR_NET_KEY_1\",\"timestamp\":\"2022-04-08T19:19:33+0800\"},{\"phase\":0,\"isCurrent\":1,\"minSecurity\":\"high\",\"name\":\"Network Key 2\",\"index\":1,\"key\":\"YOUR_NET_KEY_2\",\"timestamp\":\"2022-04-08T19:19:33+0800\"}],\"meshUUID\":\"B02E69F19BDB4CC29E654F38B9BAF3BE\",\"version\":\"1.0\",\"timestamp\":\"2022-04-08T19:23:35+0800\"}"
            } else {
                jsonObject.toJSONString()
            }
            if (jsonString.isNotEmpty()) {
                LogUtil.d(
                    TAG, jsonString
                )
                SpUtil.putString(AApplication.getInstance().applicationContext, "", "")
                // When a network was already imported in this session, nothing further happens
                // here: no toMainAct call and no listener callback.
                if (!hasImport) {
                    MeshSDK.importMeshNetwork(jsonString, ImportMeshCallback())
                }
            } else {
                toMainAct()
            }
        } catch (e: Exception) {
            // Any exception, including bad JSON, reports onFailed to the listener and posts
            // FISH_LOGIN_ACT with the timeout/network text and success false.
            e.printStackTrace()
            loginListener?.onFailed()
             postOaEvent("FISH_LOGIN_ACT", AApplication.getInstance().resources.getString(R.string.timeout_check_newwork))
        }
    }

    /**
     * On success the order is: set hasImport, strip the network with clearMesh, record net keys
     * with loadHomeIdSp, then report success with toMainAct. clearMesh therefore runs before the
     * keys are read.
     */
    class ImportMeshCallback : StringCallback() {
        override fun onResultMsg(msg: String) {
            hasImport = true
            LogUtil.d(TAG, "mesh import loading==>Import success")
            clearMesh()
            loadHomeIdSp()
            toMainAct()
        }

        /**
         * The failure event message is built as the callback code, a full-width colon, then the
         * callback text. For example, code 5 with text "x" gives "5：x".
         */
        override fun onError(msg: CallbackMsg) {
            loginListener?.onFailed()
            LogUtil.d(TAG, "mesh import loading==>Import failed")
            postOaEvent("FISH_LOGIN_ACT", "${msg.code}：${msg.msg}")
        }
    }

    /**
     * 缓存网络key和homeId的绑定关系
     */
    internal fun loadHomeIdSp() {
        // Calls MXPreference.setNetKeyBindHome once for each key returned by
        // MeshSDK.getAllNetworkKey. An empty key list stores nothing.
        for (netkey in MeshSDK.getAllNetworkKey()) {
            Log.d(
                TAG,
                "==>-mesh-存储netkey和homeId的绑定关系,netkey:$netkey homeId:$netkey"
            )
            MXPreference.setNetKeyBindHome(netkey, netkey)
        }
    }

    internal fun putIdentityId(mxAuth: MXAuth) {
        // Uses !!, so a null service throws here. The reply is ignored and errors are only
        // printed.
        HttpHelper.service!!.putIdentityId(mxAuth).subscribeOn(Schedulers.io())
            .subscribe({ }, { it.printStackTrace() })
    }

    /**
     * Only subscribeOn is set, so this chain does not move UserStatSuccessObserver onto the main
     * thread.
     */
    fun userStat(success: () -> Unit) {
        HttpHelper.service?.user()?.subscribeOn(Schedulers.io())
            ?.subscribe(UserStatSuccessObserver(success))
    }

    fun userStat() {
        HttpHelper.service?.user()?.subscribeOn(Schedulers.io())?.subscribe(object :
            SCObserver<MXBaseBean<MXEmptyBean>>() {
            override fun success(bean: MXBaseBean<MXEmptyBean>) {
                // Only a meta code of 403 acts: it calls logout, which clears all local data. Any
                // other code, or a null meta, is ignored.
                if (bean.meta != null && bean.meta.code == 403) {
                    logout()
                }
            }
        })
    }

    fun sendSMSCode(
        scene: Int,
        phone: String,
        area: String,
        callback: ApiDataCallBack<String>,
    ) {
        val params = mutableMapOf<String, Any>("scene" to scene, "phone" to phone, "area" to area)
        // Uses !!, so a null HttpHelper.service throws instead of silently skipping the request as
        // the ?. methods do.
        HttpHelper.service!!.sendIdentyCode(params).compose(SchedulerUtils.ioToMain())
            .subscribe(SendSmsCodeObserver(callback))
    }

    fun checkSMSCode(
        phone: String,
        code: String,
        callback: ApiDataCallBack<String>,
    ) {
        val params = mutableMapOf("phone" to phone, "code" to code)
        // Same !! rule as sendSMSCode. CheckSmsCodeObserver reports the result to the given
        // callback.
        HttpHelper.service!!.checkIdentyCode(params).compose(SchedulerUtils.ioToMain())
            .subscribe(CheckSmsCodeObserver(callback))
    }

    /**
     * area defaults to an empty string and is sent even when it is empty.
     */
    fun oARegister(account: String, code: String, pwd: String, area: String = "") {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val registerParam = mutableMapOf(
            "account" to account,
            "password" to pwd,
            "code" to code,
            "clientid" to clientId,
            "area" to area
        )

        HttpHelper.service!!.register(registerParam).compose(SchedulerUtils.ioToMain())
            .subscribe(OARegisterObserver())
    }

    /**
     * 退出登录，解绑阿里账号并清除数据
     */
    fun logout() {
        // The server logout is sent on an IO thread, and the local teardown runs immediately after
        // without waiting for its reply.
        HttpHelper.service?.logout()?.subscribeOn(Schedulers.io())?.subscribe(LogoutObserver())
        toLoginAndClearData()
    }


    /**
     * Order matters here. The isFirstOpenApp flag is read before aliUnBindAccountAndClearData runs
     * SpUtil.clean, and stored as false again after it. Only when the flag reads true is no
     * FISH_LOGOUT_ACCOUNT event posted.
     */
    internal fun toLoginAndClearData() {
        isFirstOpenApp =
            SpUtil.getBoolean(AApplication.getInstance().applicationContext, "isFirstOpenApp", true)
        aliUnBindAccountAndClearData()
        // Example: on a fresh install the key is absent, so the flag reads true and no event is
        // posted. Once false has been stored, a later call reads false before clearData wipes
        // SpUtil, so FISH_LOGOUT_ACCOUNT is posted.
        if (!isFirstOpenApp) {
            val eventMessage = OAEventMessage()
            eventMessage.type = "FISH_LOGOUT_ACCOUNT"
            EventBus.getDefault().post(eventMessage)
        }
        SpUtil.putBoolean(
            AApplication.getInstance().applicationContext,
            "isFirstOpenApp",
            false
        )
    }

    fun aliUnBindAccountAndClearData() {
        // The account unbind is asynchronous and AliUnBindAccountListener gets its result, while
        // clearData runs right away without waiting.
        MobileChannel.getInstance().unBindAccount(AliUnBindAccountListener())
        clearData()
    }

    internal fun aliLogout() {
        // AliLogoutCallback receives the result of the cloud logout.
        LoginBusiness.logout(AliLogoutCallback())
    }

    fun clearData() {

        // Resetting the flag lets importMeshConfigAndLogin import a network again after the next
        // login.
        hasImport = false
        // Scanning is stopped and the connection closed before the current mesh network is
        // deleted. After that, preferences and SpUtil are wiped and the HTTP token is refreshed.
        MeshSDK.stopScan()
        MeshSDK.disConnect()
        MeshHelper.deleteCurrentMeshNetwork(null)
        MXPreference.clearAll()
        SpUtil.clean(AApplication.getInstance())
        HttpHelper.refreshToken()
        // An exception in any step inside this try is printed, and the remaining steps of the
        // block are skipped. Everything done before the try still stands.
        try {
            DiskLruHelper("scene_list_cache", 1).clearCache()
            DiskLruHelper("mydevicemodel_cache", 1).clearCache()
            DeviceManager.getInstance().clearBasicDataList()
            SpUtil.remove(AApplication.getInstance(), "DEVICE_LIST_KEY")
            // The shared global product list is emptied in place, so every holder of that list
            // sees it empty.
            ApplicationHelper.globalProductList.clear()//清除全局产品列表
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    fun resetPwdLogin(
        account: String,
        code: String,
        password: String,
        entrance: String?,
        area: String,
    ) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val loginParam = mutableMapOf<String, Any>(
            "account" to account,
            "code" to code,
            "password" to password,
            "clientid" to clientId,
            "area" to area
        )
        // entrance is passed to ResetPwdLoginObserver together with the reply.
        HttpHelper.service?.resetPwdLogin(loginParam)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(ResetPwdLoginObserver(entrance))
    }


    /**
     * Has no body of its own, so it uses only the behaviour inherited from SCObserver.
     */
    class LogoutObserver : SCObserver<MXBaseBean<MXAuth>>() {

    }

    /**
     * Tells the listener first, then posts FISH_LOGIN_ACT with success true. Its empty message is
     * kept because postOaEvent only replaces null.
     */
    internal fun toMainAct() {

        loginListener?.onSuccess()
        postOaEvent("FISH_LOGIN_ACT", "", true)
    }




    // remove nodes, keys and groups
    fun clearMesh() {
        // Every step works on the network returned by MeshHelper.getMeshNetwork. When that is
        // null, all the ?. calls do nothing.
        val meshNetwork = MeshHelper.getMeshNetwork()
        val nodes = meshNetwork?.nodes
        nodes?.clear()
        val appKeys = meshNetwork?.appKeys
        appKeys?.let {
            // The loop runs over a toList copy, so removing keys does not change the list being
            // iterated and cannot throw ConcurrentModificationException.
            for (appKey: ApplicationKey in it.toList()) {
                // Keeps app keys bound to net key index 0. Example: with one key bound to 0 and
                // one bound to 1, only the key bound to 1 is removed.
                if (appKey.boundNetKeyIndex != 0) {
                    meshNetwork?.removeAppKey(appKey)
                }
            }
        }
        val netKeys = meshNetwork?.netKeys
        netKeys?.let {
            for (netkey in it.toList()) {
                // Keeps the net key at index 0 and removes every other net key.
                if (netkey.keyIndex != 0) {
                    meshNetwork?.removeNetKey(netkey)
                }
            }
        }
        val groups = meshNetwork?.groups
        groups?.let {
            // Every group is removed, again by iterating over a copy of the list.
            for (group in it.toList()) {
                meshNetwork?.removeGroup(group)
            }
        }
    }

    fun uploadImage(file: File, callback: ApiDataCallBack<String>) {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        val body = MultipartBody.Part.createFormData(
            "image", file.name, requestBody
        )
        HttpHelper.service?.uploadImage(body)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UploadImageObserver(callback))
    }

    fun uploadFile(file: File, callback: ApiDataCallBack<String>) {
        // The file is always sent as part "log" named "log.log", whatever its real name. The user
        // account from MXPreference goes along as a plain-text body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val phoneNumberRequestBody =
            RequestBody.create(MediaType.parse("text/plain"), MXPreference.getUserAccount())
        val body = MultipartBody.Part.createFormData(
            "log", "log.log", requestBody
        )
        HttpHelper.service?.uploadLog(body, phoneNumberRequestBody)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(UploadFileObserver(callback))
    }

    fun putPersonalInfo(avatar: String, nick_name: String, loginCallback: LoginCallback) {
        val param = mutableMapOf<String, String>()
        // An empty avatar or nickname leaves that field out. If both are empty, an empty map is
        // sent.
        if (avatar.isNotEmpty()) {
            param["head_url"] = avatar
        }
        if (nick_name.isNotEmpty()) {
            param["nickname"] = nick_name
        }
        HttpHelper.service?.putPersonalInfo(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(PutPersonalInfoObserver(loginCallback))
    }

    fun delPersonalInfo(callback: ApiDataCallBack<String>) {
        HttpHelper.service?.delPersonalInfo()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DelPersonalInfoObserver(callback))
    }

    fun findFAQ(
        faqType: Int,
        productKey: String,
        page: Int,
        pageSize: Int,
        callback: ApiDataCallBack<List<MxTitleURLBean>>,
    ) {
        // Paging is sent as page_no and page_size next to the FAQ type and product key.
        val param = mutableMapOf<String, Any>(
            "faq_type" to faqType,
            "product_key" to productKey,
            "page_no" to page,
            "page_size" to pageSize
        )
        HttpHelper.service?.findFAQ(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperFindFAQObserver(callback))
    }


    fun findFAQProduct(productKey: String, callback: ApiDataCallBack<FaqProductRes>) {
        HttpHelper.service?.faqProductList(productKey)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperFindFAQProductObserver(callback))
    }

    /**
     * 获取文档链接
     */
    fun getDocURL(linkLabel: Int, callback: ApiDataCallBack<MxTitleURLBean>) {
        HttpHelper.service?.getDocumentURL(linkLabel)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperGetDocURLObserver(callback))
    }

    fun getOssToken(callback: (OssUploadReq?) -> Unit) {
        HttpHelper.service?.getOssToken()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperGetOssTokenObserver(callback))
    }

    fun addFeedback(
        feedback_content: String,
        feedback_category_id: Int,
        product_key: String?,
        product_name: String?,
        picture_path: List<String>?,
    ) {
        // Null product fields become "" and are then dropped by the filter below. A null picture
        // list becomes an empty list, which is kept because only "" is dropped.
        val param: Map<String, Any> =
            mapOf(
                "picture_path" to (picture_path ?: emptyList<String>()),
                "content" to feedback_content,
                "type" to feedback_category_id,
                "product_key" to (product_key ?: ""),
                "product_name" to (product_name ?: "")
            )
        val _param = mutableMapOf<String, Any>()
        param.forEach {
            // Only values equal to the empty string are dropped. The Int type and any list never
            // equal "", so they are always sent.
            if (it.value != "") {
                _param[it.key] = it.value
            }

        }

        HttpHelper.service?.addFeedback(
            _param
        )
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(AddFeedbackObserver())
    }

    fun findFeedback(
        page: Int,
        pageSize: Int,
        listCallback: ApiDataCallBack<List<FeedbackDetail>>,
    ) {
        HttpHelper.service?.findFeedback(page, pageSize)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(MXIlopHelperFindFeedbackObserver(listCallback))
    }

    fun findFeedbackReply(
        feedbackId: Long,
        page: Int,
        pageSize: Int,
        callback: ApiDataCallBack<List<FeedbackReply>>,
    ) {
        HttpHelper.service?.findFeedbackRely(feedbackId, page, pageSize)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(MXIlopHelperFindFeedbackReplyObserver(callback))
    }

    fun addFeedbackReply(
        feedbackId: Long,
        feedback_reply_content: String? = null,
        imageUrl: String? = null,
    ) {
        // feedback_id is always sent, and null content or image becomes "" and is dropped.
        // Example: content "hi" with a null image sends only feedback_id and content.
        val param = mapOf(
            "feedback_id" to feedbackId,
            "content" to (feedback_reply_content ?: ""),
            "picture_path" to (imageUrl ?: "")
        )
        // 参数剔除空字符串
        val _param = mutableMapOf<String, Any>()
        param.forEach {
            if (it.value != "") {
                _param[it.key] = it.value
            }

        }
        HttpHelper.service?.addFeedbackRely(_param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AddFeedbackReplyObserver())
    }

    fun addFeedbackReplyImg(feedbackId: Long, img: String) {
        // No filtering is done here, so img is sent even when it is empty.
        val param = mutableMapOf<String, Any>(
            "feedback_id" to feedbackId,
            "picture_path" to img
        )
        HttpHelper.service?.addFeedbackRely(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AddFeedbackReplyImgObserver())
    }

    fun findPushMessage(
        current_page: Int,
        page_size: Int,
        listCallback: ApiDataCallBack<List<PushMsgItem>>,
    ) {
        // Paging arrives as current_page and page_size and is passed to findPushMsg without
        // change.
        HttpHelper.service?.findPushMsg(current_page, page_size)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(MXIlopHelperFindPushMessageObserver(listCallback))
    }

    fun checkUpdateApp(version: String, callback: ApiDataCallBack<UpgradeVersionInfo>) {
        HttpHelper.service?.checkUpdateApp(version)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(CheckUpdateAppObserver(callback))
    }

    fun checkProtocol(callback: ApiDataCallBack<ProtocolBean>) {
        HttpHelper.service?.checkProtocol()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(CheckProtocolObserver(callback))
    }

    fun protocolRead(doc_id: Int) {
        // The document id is wrapped in a one-entry map under doc_id.
        HttpHelper.service?.protocolRead(mutableMapOf<String, Any>("doc_id" to doc_id))
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(ProtocolReadObserver())
    }

    fun geoToLocation(lon: Float, lat: Float, callback: ApiDataCallBack<MxLocationBean>) {
        // Coordinates are sent as strings via Float.toString, so 120.5f becomes "120.5".
        HttpHelper.service?.geoToLocation(lon.toString(), lat.toString())
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(MXIlopHelperGeoToLocationObserver(callback))
    }

    fun getWeatherLocation(
        keyword: String,
        callback: ApiDataCallBack<List<MxLocationBean>>,
    ) {
        // The keyword search reply, a list of locations, goes to WeatherLocationObserver.
        HttpHelper.service?.getWeatherLocation(keyword)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(WeatherLocationObserver(callback))
    }

    fun getWeather(locationKey: String, callback: ApiDataCallBack<MxWeatherBean>) {
        HttpHelper.service?.getWeather(locationKey)
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(WeatherObserver(callback))
    }

    fun checkUpdatePanel(callback: ApiDataCallBack<UpgradeVersionInfo>) {
        HttpHelper.service?.checkUpdatePanel()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(CheckUpdatePanelObserver(callback))
    }

    fun bindSharedDevice(iotId: String) {
        // Only subscribeOn is set, so BindSharedDeviceObserver is not moved to the main thread,
        // and no caller callback is taken.
        HttpHelper.service?.bindSharedDevice(mutableMapOf("iotid" to iotId))?.subscribeOn(Schedulers.io())
            ?.subscribe(BindSharedDeviceObserver())
    }

    fun findLinkageCond(iotId: String, callback: ApiDataCallBack<List<LinkageCond>>) {
        HttpHelper.service?.findLinkageCond(iotId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperFindLinkageCondObserver(callback))
    }

    fun findDeviceUUIDs(callback: ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>) {
        HttpHelper.service?.findDeviceUUIDs()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperFindDeviceUUIDsObserver(callback))
    }

    fun findDeviceGroups(currentHomeId: String, callback: ApiDataCallBack<List<MxDeviceGroup>>) {
        HttpHelper.service?.findGroups(currentHomeId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperFindDeviceGroupsObserver(callback))
    }

    fun saveGroup(
        room_id: String?,
        room_name: String?,
        name: String,
        network_key: String,
        category_key: String,
        group_address: Int,
        nodes: List<MxGroupNode>,
        callback: ApiDataCallBack<MxDeviceGroup>,
    ) {
        // The map's value type is Any because the values mix Strings, a node list and an Int
        // address.
        val param = mutableMapOf(
            "name" to name,
            "network_key" to network_key,
            "category_key" to category_key,
            "nodes" to nodes,
            "mesh_address" to group_address
        )
        // Room fields are added only when room_name is not null. In that case room_id must not be
        // null either, because !! throws otherwise.
        if (room_name != null) {
            param["roomid"] = room_id!!
            param["room_name"] = room_name
        }
        HttpHelper.service?.saveGroup(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(SaveGroupObserver(callback))
    }

    fun delGroups(groupIds: List<Int>, callback: ApiDataCallBack<Int>?) {
        val param = mutableMapOf<String, Any>("group_ids" to groupIds)
        HttpHelper.service?.delGroups(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DelGroupsObserver(callback))
    }

    fun updateGroup(
        groupId: Int,
        name: String?,
        roomId: String?,
        roomName: String?,
        nodes: List<MxGroupNode>?,
        callback: ApiDataCallBack<Int>,
    ) {
        // Partial update: only group_id is always sent. name is left out when null or empty, while
        // roomId, roomName and nodes are left out only when null. Example: roomId "" with name ""
        // sends roomid "" but no name.
        val param = mutableMapOf<String, Any>(
            "group_id" to groupId
        )
        if (!name.isNullOrEmpty()) {
            param["name"] = name
        }
        if (roomId != null) {
            param["roomid"] = roomId
        }
        if (roomName != null) {
            param["room_name"] = roomName
        }
        if (nodes != null) {
            param["nodes"] = nodes
        }
        HttpHelper.service?.updateGroup(param)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UpdateGroupObserver(callback))
    }

    fun getGroup(groupId: Int, callback: ApiDataCallBack<MxDeviceGroup>) {
        HttpHelper.service?.getGroup(groupId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperGetGroupObserver(callback))
    }

    fun getValidGroupAddress(networkKey: String, callback: ApiDataCallBack<GroupAddress>) {
        HttpHelper.service?.getValidGroupAddress(networkKey)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(ValidGroupAddressObserver(callback))
    }

    fun delGroupSlaveNode(groupId: Int, iotId: String, callback: ApiDataCallBack<Int>?) {
        // The group and node are sent as group_id and iotid in a single map.
        HttpHelper.service?.delGroupNode(mutableMapOf<String, Any>("group_id" to groupId, "iotid" to iotId))
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(DelGroupSlaveNodeObserver(callback))
    }

    fun getOTANewVersionInfo(iotId: String, callback: FailWithDataCallback<OTANewVersion>) {
        HttpHelper.service?.getOtaUpgradeInfo(iotId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(MXIlopHelperGetOTANewVersionInfoObserver(callback))
    }

    fun getOtaWifi(iotId: String, callback: FailWithDataCallback<OTANewVersion>) {
        val param = mapOf("iotId" to iotId, "moduleName" to "default")
        // Calls the IoT API client directly instead of HttpHelper, asking for the "default"
        // module's firmware file. OtaWifiCallback receives both the iotId and the caller's
        // callback.
        val request = IoTRequestBuilder()
            .setPath("/living/ota/firmware/file/get")
            .setApiVersion("1.0.0")
            .setAuthType("iotAuth")
            .setParams(param)
            .build()

        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, OtaWifiCallback(iotId, callback))
    }


    fun getOtaProgress(iotId: String, callback: DataCallBack<OtaProgressInfo>) {
        val param = mapOf("iotId" to iotId, "moduleName" to "default")

        // Asks the same IoT API for upgrade progress of the "default" module, and
        // MXIlopHelperGetOtaProgressCallback reports it to the caller.
        val request = IoTRequestBuilder()
            .setPath("/living/ota/progress/get")
            .setApiVersion("1.0.0")
            .setAuthType("iotAuth")
            .setParams(param)
            .build()

        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, MXIlopHelperGetOtaProgressCallback(callback))
    }

    fun getOtaMcu(iotId: String, callback: FailWithDataCallback<OTANewVersion>) {
        // Same firmware-file request as getOtaWifi, but for the "mcu" module.
        val param = mapOf("iotId" to iotId, "moduleName" to "mcu")
        val request = IoTRequestBuilder()
            .setPath("/living/ota/firmware/file/get")
            .setApiVersion("1.0.0")
            .setAuthType("iotAuth")
            .setParams(param)
            .build()
        val ioTAPIClient = IoTAPIClientFactory().client
        ioTAPIClient.send(request, MXIlopHelperGetOtaMcuCallback())
    }

    fun otaByAli(iotId: String, callback: FailWithDataCallback<OTANewVersion>) {
        val param = JSONObject()
        // The single iotId is wrapped in a one-element iotIds list, and the request takes its
        // params from the JSONObject's inner map.
        val dataList = ArrayList<String>()
        dataList.add(iotId)
        param.put("iotIds", dataList)
        val request = IoTRequestBuilder()
            .setPath("/thing/ota/batchUpgradeByUser")
            .setParams(param.innerMap)
            .build()
    }

    fun updateOTAVersion(iotId: String, newVersion: String, callback: ApiDataCallBack<Int>?) {
        // Sends the device id and the new version string to the server together in one map.
        HttpHelper.service?.updateOTAVersion(
            mutableMapOf<String, Any>(
                "iotId" to iotId,
                "version" to newVersion
            )
        )?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UpdateOTAVersionObserver(callback))
    }

    fun otaRemind(callback: ApiDataCallBack<OTARemind>) {
        // The reminder reply is passed to OtaRemindObserver, which reports it to the callback.
        HttpHelper.service?.otaRemind()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(OtaRemindObserver(callback))
    }


    fun getOtaUpgradeList(callback: ApiDataCallBack<OTAUpgradeList>) {
        // The upgrade list reply goes to OtaUpgradeListObserver on the main thread via ioToMain.
        HttpHelper.service?.getOtaUpgradeList()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(OtaUpgradeListObserver(callback))
    }
}
