/*
 * Runs the add-device flow for the QR-code screens. It binds a device to the cloud through
 * DeviceBindBusiness and, for Wi-Fi devices, registers it with the app's server. It can first
 * provision the device into a Bluetooth mesh. In the mesh path, bindToMesh starts a scan and
 * resultCallback picks the scanned node whose UUID matches an MD5 of the Wi-Fi device name. That
 * node is provisioned, its app key is bound, and bindDevice runs next. Server success leads to
 * bindDeviceEnd, which uploads the mesh JSON when the product uses mesh and then finishes the
 * activity. The asynchronous callbacks check the shared flag mProvisionStopped, which
 * stopProvision sets, so late results are dropped after a stop.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Observer
import com.alibaba.sdk.android.ams.common.util.Md5Util
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.linksdk.tools.ALog
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.page.bind.Device
import com.belderix.bta.page.bind.DeviceBindBusiness
import com.belderix.bta.page.bind.LinkUTBindingCallBack
import com.belderix.bta.page.bind.OnBindDeviceCompletedListener
import com.belderix.bta.page.device.add.qrcode.R
import com.belderix.bta.page.deviceadd.qrcode.ProgressFragment
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel
import com.belderix.bta.utils.LocationUtil
import com.belderix.lib_link.LinkState
import com.belderix.lib_link.MeshLinkManager
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.BindSuccessBean
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import org.greenrobot.eventbus.EventBus
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants
import qk.sdk.mesh.meshsdk.util.MxMeshUtil

/**
 * Base presenter for the provisioning screens. Subclasses implement start and override the open
 * hooks for guide, hotspot, QR-code, retry and back events; every open hook is empty here.
 */
abstract class AbsWifiPresenter(
    val mActivity: ProvisionActivity,
) {


    open fun onGuideOk(jumpType: String) {}

    open fun onTryAnotherMethod() {}

    open fun onShowHelp() {}

    abstract fun start()

    /**
     * Shared model that supplies productKey, deviceName, token and netType to the bind calls.
     */
    protected val mModel: SimpleModel = SimpleModel.getInstance()
    /**
     * Null until addProgressFragment runs; every progress update goes through a safe call, so
     * updates made before then are silently dropped.
     */
    protected var mProgressFrag: ProgressFragment? = null
    /**
     * Filled only in the bind failure callback, as "999103+" followed by the SDK code; for
     * example, code "E1" gives "999103+E1". It is then handed to the fail fragment.
     */
    protected var mErrorCode: String? = ""
    protected var mErrorMsg: String? = ""
    /**
     * Set by destroy.
     */
    protected var mStopped: Boolean = false

    open fun onGuideHotSpotOk() {}

    open fun onQrcodeNextStep() {}


    var jumpType: String? = ""


    /**
     * Cleared at the start of each bind, by onRetry and by bindToMesh; set by stopProvision. Bind
     * callbacks and the delayed mesh bind return early while it is true.
     */
    protected var mProvisionStopped: Boolean = false
    /**
     * Holds only the latest bind business; bindDevice detaches the listeners of the previous one
     * before replacing it.
     */
    private var mBindBusines: DeviceBindBusiness? = null

    /**
     * 计时器相关
     */
    protected var mTimeoutS: Int = 60 * 1
    private var mStartTimeMs: Long = 0

    protected var mTimeout: Boolean = false
    /**
     * These four identifiers are filled from the bind success callback, before the server bind is
     * sent.
     */
    internal var deviceIotId: String? = null
    internal var devicePK: String? = null
    internal var deviceDN: String? = null
    internal var devicecategoryKey: String? = null

    /**
     * Set when the first scanned node matches. Later scan results are then skipped, so only one
     * node is provisioned per bindToMesh call.
     */
    internal var isProvisioning: Boolean = false
    internal var hasProvisionSuccess: Boolean = false
    /**
     * Set when mesh provisioning succeeds, before bindDevice runs; the Wi-Fi branch of the success
     * callback uses it to find the gateway unicast address and sends it in the server request.
     */
    internal var provisionMeshUUID: String = ""
    internal var mDeviceInfoToBindMesh: DeviceInfo? = null

    /**
     * Resets the timeout flag and records the start time that updateProgress measures the window
     * from.
     */
    fun startTimer() {
        if (DEBUG_LOCAL) {
            ALog.d(TAG, "startTimer")
        }
        mTimeout = false
        mStartTimeMs = System.currentTimeMillis()
    }

    fun stopTimer() {
        if (DEBUG_LOCAL) {
            ALog.d(TAG, "stopTimer")
        }
    }

    /**
     * Adds the progress fragment on the back stack.
     */
    fun addProgressFragment(jumpType: String) {
        this.jumpType = jumpType
        addProgressFragment(true, jumpType)
    }

    /**
     * Creates a new fragment each call and passes the jump type under the "JumpType" argument; the
     * previous fragment reference is replaced.
     */
    fun addProgressFragment(addToBackStack: Boolean, jumpType: String) {
        this.jumpType = jumpType
        mProgressFrag = ProgressFragment()
        val data = Bundle()
        data.putString("JumpType", jumpType)
        mProgressFrag?.arguments = data
        mActivity.addFragment(mProgressFrag, addToBackStack)
    }
    /**
     * 计时器相关方法
     */
    protected var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // onTimeout runs first, so stopProvision has already set mProvisionStopped when the
            // progress fragment is updated.
            if (msg != null && msg.what == MSG_WHAT_TIMEOUT) {
                mTimeout = true
                onTimeout(mTimeoutS)
                mProgressFrag?.updateProgress(Integer.parseInt("999304"))
            }
        }
    }
    val MSG_WHAT_TIMEOUT = 0

    /**
     * Removing the pending timeout message keeps onTimeout from firing after the presenter is torn
     * down. Clearing resultCallback detaches the scan handler.
     */
    open fun destroy() {
        resultCallback = null
        mStopped = true
        stopTimer()
        isProvisioning = false
        mHandler.removeMessages(MSG_WHAT_TIMEOUT)
    }

    protected open fun queryDeviceHasBatch() {
        stopTimer()
    }

    protected open fun onTimeout(mTimeoutS: Int) {
        if (DEBUG_LOCAL) {
            ALog.d(TAG, "onTimeouts mTimeoutS:$mTimeoutS")
        }
        stopProvision()
    }

    internal fun doUpgradeProgress(progress: Int) {
        ALog.d(TAG, "doUpgradeProgress progress:$progress")
        mProgressFrag?.updateProgress(progress)
    }

    /**
     * Forwards progress only inside the window. With mTimeoutS = 60, a call 59,999 ms after
     * startTimer is forwarded and one at 60,000 ms is dropped.
     */
    private fun updateProgress(process: Int) {
        if (System.currentTimeMillis() - mStartTimeMs < mTimeoutS * 1000) {
            doUpgradeProgress(process)
        }
    }

    /**
     * Builds the bind request from the shared model instead of a scanned device, with no UT
     * callback.
     */
    fun bindDevice() {
        val deviceInfoFinal = DeviceInfo()
        deviceInfoFinal.productKey = mModel.productKey
        deviceInfoFinal.deviceName = mModel.deviceName
        deviceInfoFinal.token = mModel.token
        bindDevice(deviceInfoFinal, null)
    }

    fun bindDevice(deviceInfo: DeviceInfo, linkUTBindingCallBack: LinkUTBindingCallBack?) {
        // Detaching the old business first keeps its late results from reaching this presenter
        // once a new bind starts.
        mBindBusines?.setOnBindDeviceCompletedListener(null)
        mBindBusines?.setLinkUTBindingCallBack(null)
        mBindBusines = DeviceBindBusiness()
        mBindBusines?.setLinkUTBindingCallBack(linkUTBindingCallBack)
        val device = Device()
        device.pk = deviceInfo.productKey
        device.dn = deviceInfo.deviceName
        device.token = deviceInfo.token
        device.linkType = deviceInfo.linkType
        // The net type comes from the model, not from deviceInfo, and it decides below whether the
        // server bind happens.
        device.netType = mModel.netType
        mBindBusines?.setGroupId("")
        mBindBusines?.setDevice(device)
        mProvisionStopped = false        //非重试的情况也会让mProvisionStopped为false
        Log.d(TAG, "+-->bindDevice device:$device")
        mBindBusines?.bindDevice(object : OnBindDeviceCompletedListener {
            // Posts a sticky refresh event, so a screen subscribing later still receives the new
            // iotId.
            override fun onSuccess(iotId: String, dn: String, categoryKey: String, pageRouterUrl: String) {
                if (DEBUG_LOCAL) {
                    Log.d(TAG, "+<--onSuccess iotId:$iotId dn:$dn categoryKey:$categoryKey pageRouterUrl:$pageRouterUrl")
                }
                if (mProvisionStopped) {
                    Log.w(TAG, "return mProvisionStopped:$mProvisionStopped")
                    return
                }
                val refreshMyDeviceEvent = RefreshMyDeviceEvent()
                refreshMyDeviceEvent.iotID = iotId
                EventBus.getDefault().postSticky(refreshMyDeviceEvent)
                deviceIotId = iotId
                devicePK = device.pk
                deviceDN = dn
                devicecategoryKey = categoryKey
                // Only the NET_WIFI type goes on to the server bind and to bindDeviceEnd. Any
                // other net type stops after storing the identifiers.
                if (!TextUtils.isEmpty(mModel.netType) && mModel.netType == "NET_WIFI") {
                    Log.d(TAG, "now netType =  NET_WIFI")
                    val deviceNickName = MXPreference.getCurrentDeviceNickName()
                    val node = MeshHelper.getProvisionedNodeByUUID(provisionMeshUUID)
                    // Falls back to 0 when no provisioned node has provisionMeshUUID, for example
                    // when the device never went through the mesh path.
                    val gatewayUnicast = if (node != null) node.getUnicastAddress() else 0
                    val locationInfo = LocationUtil().getLocationInfo(mActivity)
                    // Longitude and latitude stay null when no location is available. They are cut
                    // to 16 characters before sending.
                    val lng = if (locationInfo != null) {
                        locationInfo.getLongitude().toString()
                    } else null

                    val lat = if (locationInfo != null) {
                        locationInfo.getLatitude().toString()
                    } else null
                    val lng16 = CommonUtil.subStr(lng, 16)
                    val lat16 = CommonUtil.subStr(lat, 16)
                    HttpHelper.getService()?.bindDevice(
                        BindDevice(
                            MXPreference.getCurrentHomeId(), deviceNickName, deviceIotId ?: "",
                            provisionMeshUUID, gatewayUnicast.toString(), "", "", "", "", lat16, lng16, deviceInfo.mac
                        )
                    )
                        ?.compose(SchedulerUtils.ioToMain())?.subscribe(object :
                            BaseObserver<MXBaseBean<BindDevice>>() {
                            override fun onFinish(t: MXBaseBean<BindDevice>) {
                                super.onFinish(t)
                                // Only a response code of 0 completes the flow; any other code
                                // does nothing in this observer.
                                if (t.code == 0) {
                                    EventBus.getDefault().post(BindSuccessBean(true));
                                    hasProvisionSuccess = true
                                    mProgressFrag?.finishProvision()
                                    bindDeviceEnd()
                                }
                            }
                        })
                }
            }

            override fun onFailed(e: Exception?, errorCode: String?, localizedMsg: String?) {
                Log.w(TAG, "+<--onFailed e:$e errorCode:$errorCode localizedMsg:$localizedMsg")
                if (mProvisionStopped) {
                    Log.w(TAG, "return mProvisionStopped:$mProvisionStopped")
                    return
                }
                mErrorCode = "999103+${errorCode}"
                // Falls back to a generic failure string when the SDK gives no localized message.
                mErrorMsg = if (TextUtils.isEmpty(localizedMsg)) mActivity.getString(R.string.deviceadd_error_system_fail) else localizedMsg
                stopTimer()

                // The fail fragment is shown before the progress fragment gets -200. A failure
                // while adding either is caught and only printed.
                try {
                    mActivity.addFailFragment(mErrorCode, mErrorMsg)
                    mProgressFrag?.updateProgress(-200)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        })
    }

    open fun onRetry() {
        mProvisionStopped = false
    }

    /**
     * Setting the flag first makes pending bind callbacks and the delayed mesh bind return early.
     * It also stops mesh provisioning and cancels the current bind business.
     */
    open fun stopProvision() {
        mProvisionStopped = true
        MeshSDK.stopProvision()
        stopTimer()
        mBindBusines?.setCancelled(true)
    }

    fun bindDeviceEnd() {
        bindGWEnd()
    }

    /**
     * Runs only when devicePK was set by a bind success. It uploads the mesh network when the
     * product config contains mesh, then finishes the activity. "MainAty" is cleared in every
     * case.
     */
    fun bindGWEnd() {
        devicePK?.let {
            val productConfig = ProductConfig.getMxProductByProductKey(it)
            if (productConfig.isContainMesh()) {
                uploadMeshConfig()
            }
            mActivity.finishSuccess()
        }
        BaseApplication.clearActivity("MainAty")
    }

    private fun delDevice() {
    }

    /**
     * Exports the whole mesh network as JSON and uploads it under the key "mesh_rule" on the io
     * scheduler; the result is only logged.
     */
    private fun uploadMeshConfig() {
        MeshSDK.exportMeshNetwork(AApplication.getInstance(), object : StringCallback() {
            override fun onResultMsg(exportedJson: String) {
                //上传网络结构
                LogUtil.d(TAG, "===>配网成功，准备上传mesh json-->$exportedJson")
                HttpHelper.getService()?.uploadMeshJson(mutableMapOf("mesh_rule" to exportedJson))?.subscribeOn(Schedulers.io())?.subscribe(object : BaseObserver<MXBaseBean<MeshJson>>(
                ) {
                    override fun onFinish(t: MXBaseBean<MeshJson>) {
                        Log.d(TAG, "===>-mesh-json上传结果-->${t.code == 0}")
                    }
                })

            }
        })
    }

    open fun onBackPressed() {}

    open fun onSsidPasswordReady(ssid: String, password: String, jumpType: String) {}

    fun bindDevice(info: DeviceInfo) {
        bindDevice(info, null)
    }

    /**
     * Stores the Wi-Fi device info that resultCallback compares scan results against, then clears
     * both flags so a new match can start provisioning. Scan state changes are ignored.
     */
    fun bindToMesh(deviceInfo: DeviceInfo) {
        mDeviceInfoToBindMesh = deviceInfo
        isProvisioning = false
        mProvisionStopped = false
        CommonUtil.printLog(TAG, "startScan bindToMesh")
        MeshSDK.startScan(
            "unProvisioned",
            resultCallback!!, object : IntCallback {
                override fun onResultMsg(stateInt: Int) {}
            }
        )
    }

    /**
     * Advances the fragment's progress and then recalculates its current step.
     */
    fun updateComboProcessByCode() {
        mProgressFrag?.updateProgress()
        mProgressFrag?.calculateStep()
    }

    /**
     * Scan handler for bindToMesh. It ties a mesh node to the Wi-Fi device by comparing MD5
     * values.
     */
    private var resultCallback: ArrayMapCallback? = object : ArrayMapCallback {
        override fun onResult(peripherals: ArrayList<HashMap<String, Any>>) {
            peripherals.forEach { item ->
                val uuidStr = item["uuid"]?.toString() ?: return@forEach
                CommonUtil.printLog(TAG, "bindToMesh startScan result:$uuidStr")
                CommonUtil.printLog(TAG, "uuidStr productId:${MxMeshUtil.getProductIdByUUID(uuidStr)}")
                // Takes the first 12 hex characters of the 32-character MD5 of the Wi-Fi device
                // name. The comparison below ignores case on both sides.
                val wifiDNMD5 = Md5Util.getInstance().md5_32_system(mDeviceInfoToBindMesh!!.deviceName).substring(0, 12)
                CommonUtil.printLog(TAG, "wifiDNMD5:$wifiDNMD5")
                if (!isProvisioning) {
                    if (wifiDNMD5.uppercase(Locale.ROOT) == CommonUtil.getMD5FromUUID(uuidStr).uppercase(Locale.ROOT)) {
                        CommonUtil.printLog(TAG, "wifiDNMD5:${wifiDNMD5.uppercase()},MD5FromMeshUUID:${CommonUtil.getMD5FromUUID(uuidStr).uppercase(Locale.ROOT)}")

                        val netKey = MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId())
                        // Set before stopping the scan, so results already delivered in this or a
                        // later batch cannot start a second provisioning.
                        isProvisioning = true
                        MeshSDK.stopScan()

                        val provisionStatuLiveData = LinkState.provisionStatuLiveData
                        // Observed with the activity as lifecycle owner, so LiveData stops
                        // delivering once the activity is destroyed.
                        provisionStatuLiveData?.observe(mActivity, Observer { msg ->
                            CommonUtil.printLog(TAG, "bindToMesh provisionStatuLiveData msg:$msg")
                            when (msg) {
                                // A BLE resource failure and a provisioning failure both just
                                // disconnect; no fail screen is shown here.
                                MeshConstants.ConnectState.CONNECT_BLE_RESOURCE_FAILED.code -> {
                                    MeshSDK.disConnect();
                                }

                                // Creates a network key and an application key from the current
                                // home's net key and makes it the current network key.
                                MeshConstants.ConnectState.NET_KEY_IS_NULL.code -> {
                                    val newNetKey = MeshHelper.createNetworkKey(netKey)
                                    val newAppKey = MeshHelper.createApplicationKey(netKey)
                                    MeshHelper.setCurrentNetworkKey(netKey)
                                    CommonUtil.printLog(TAG, "===>-mesh-appkey 没有netKey,创建新的netkey:${newNetKey}和appKey:${newAppKey}")
                                }
                                MeshConstants.ConnectState.PROVISION_FAILED.code -> {
                                    MeshSDK.disConnect();
                                }
                                MeshConstants.ConnectState.DEVICE_CONNECTED.code -> {
                                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始发现并启动蓝牙服务")
                                    updateComboProcessByCode()
                                }
                                MeshConstants.ConnectState.DISCOVERED_SERVICE.code -> {
                                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 开始设备连接mesh网络")
                                    updateComboProcessByCode()
                                }
                                MeshConstants.ConnectState.CONNECTING.code -> {
                                    CommonUtil.printLog(TAG, "=================== provisionStatuLiveData 与设备建立蓝牙连接中")
                                    // Advances progress on CONNECTING only while the fragment has
                                    // at most 4 step icons. The !! throws if the fragment or its
                                    // icon list is null.
                                    if ((mProgressFrag?.mIconIds?.size)!! <= 4) {
                                        updateComboProcessByCode()
                                    }
                                }
                                // The UUID is recorded before the app key is bound, because the
                                // later bindDevice call relies on it for the server request.
                                MeshConstants.ConnectState.PROVISION_SUCCESS.code -> {
                                    provisionMeshUUID = uuidStr
                                    val provisionBindKeyLiveData = LinkState.bindKeyResult
                                    provisionBindKeyLiveData?.observe(mActivity, Observer { msg ->
                                        if (msg == MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code) {
                                            CommonUtil.printLog(TAG, "mesh finish subscribe")
                                            // Waits 500 ms after the app key is bound, then skips
                                            // everything if provisioning was stopped in the
                                            // meantime.
                                            Handler().postDelayed({
                                                if (mProvisionStopped) return@postDelayed
                                                // Starts the cloud bind with the device info saved
                                                // by bindToMesh.
                                                bindDevice(mDeviceInfoToBindMesh!!)

                                                LogUtil.d(TAG, "reset gateway")
                                                mProgressFrag?.activity?.runOnUiThread {
                                                    MeshSDK.sendMeshMessage(provisionMeshUUID, 0x0, "11", listOf(Pair("0006", "00000000")), object : MapCallback() {
                                                        override fun onResult(result: HashMap<String, Any>) {
                                                        }
                                                    })
                                                    // Removing the observers and resetting LinkState
                                                    // keeps stale status values from starting this
                                                    // sequence again on the next run.
                                                    LinkState.provisionStatuLiveData?.removeObservers(mActivity)
                                                    LinkState.reset()
                                                }
                                            }, 500)
                                        }
                                    })
                                    // Runs after the bind-key observer is registered, so the
                                    // success result has an observer when it arrives.
                                    MeshLinkManager.bindAppKey(uuidStr, netKey)
                                }
                            }
                        })


                        // Advances progress once for the match, then provisions the BLE device for
                        // that UUID if the SDK returns one.
                        updateComboProcessByCode()
                        MeshSDK.getExtendedBluetoothDevice(uuidStr)?.let { device ->
                            MeshLinkManager.startProvision(device)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Turns on the debug log lines guarded throughout the presenter.
         */
        internal val DEBUG_LOCAL = true
        protected val TAG = "provision-Presenter"
        private val DEVICE_DETAIL_REQUEST_CODE = 0x3ec
    }
}
