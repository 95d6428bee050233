/*
 * Drives an add-device screen as an AndroidViewModel. It loads the server's catalog of supported
 * products into supportDeviceList, supportProduct and supportDeviceMap. It runs background mesh
 * and BLE scans and keeps only found devices whose product key is in that catalog, appending each
 * match to mAutoScanResult and mAutoScanBeanResult and announcing it through mAutoScanStatus. It
 * routes a chosen device, whether auto-scanned, picked by hand, scanned by QR code or given by
 * product key, to a provisioning page after first fetching and caching its product info. The
 * catalog must be loaded before scans or QR results can match anything, and showLoading is raised
 * and lowered around each network call.
 */
package com.belderix.bta.module.device.add

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSONObject
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.alink.page.rn.router.RouterManager
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.iot.aep.component.bundlemanager.BundleManager
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.log.ALog
import com.belderix.bta.ILog
import com.belderix.bta.component.find.DeviceFindBusiness
import com.belderix.bta.component.find.ScanQRCodeCallBack
import com.belderix.bta.data.find.DeviceData
import com.belderix.bta.data.find.ProductCategory
import com.belderix.bta.data.find.DeviceFindBean
import com.belderix.bta.data.find.DeviceFindData
import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.data.find.ProductInfoModel
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.module.NetBusiness
import com.belderix.bta.module.device.add.combo.wifi.ComboWifiActivity
import com.belderix.bta.module.device.data.SupportProductBean
import com.belderix.bta.module.device.model.DeviceListModelImpl
import com.belderix.bta.module.find.data.DeviceFindCallBack
import com.belderix.bta.module.find.model.DeviceFindModelImpl
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.module.scan.ScanVirtualData
import com.belderix.bta.module.utils.DeviceFindUtil
import com.belderix.bta.module.zigbee.data.ZigbeeData
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack
import com.belderix.bta.page.device.add.R
import com.belderix.bta.ut.ProportionLinkUserTrack
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.NetworkUtils
import com.belderix.bta.utils.PluginUnitUtils
import com.belderix.bta.utils.UserHomeCachHelper

import java.lang.ref.WeakReference
import java.util.EnumSet
import java.util.Locale

import org.json.JSONException

import belderix.sdk.ilop.belderix_component.exts.getPid
import belderix.sdk.ilop.belderix_component.exts.getPk
import belderix.sdk.ilop.belderix_component.exts.getProductName
import belderix.sdk.ilop.belderix_component.exts.getUUid
import belderix.sdk.ilop.belderix_component.exts.runDefThreadPool
import belderix.sdk.ilop.belderix_component.exts.runDelay
import belderix.sdk.ilop.belderix_component.exts.runMain
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.util.MxMeshUtil

/**
 * Screen state lives here rather than in the activity, so scan results and the catalog outlive
 * configuration changes; activities are passed into each call instead of being stored, except
 * weakly for the retry dialog.
 */
class AddDeviceVM(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "AddDeviceVM"
        @JvmField val RESULT_SUCCESS_CODE = 200
        /**
         * Values posted to mAutoScanStatus; observers compare the posted string against these
         * constants to decide how to redraw the scan list.
         */
        @JvmField val SCAN_DEVICE_STATUS_CLEAR = "stopScanDevice"
        @JvmField val SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED = "successDataChanged"
        @JvmField val SCAN_DEVICE_STATUS_SUCCESS_DATA_SAMPLE = "successDataSample"
        @JvmField val SCAN_DEVICE_STATUS_FAILED = "failed"
        /**
         * API path for binding a virtual device, sent by addVirtualDevice as an HTTPS request with
         * iotAuth.
         */
        const val VIRTUAL_DEVICE_BIND_URL = "/living/virtual/qrcode/bind"
        /**
         * Page name and code handed to PluginUnitUtils.OpenDevicePanel by navigateToPanel.
         */
        const val PANEL_PAGE_NAME = "device-panel-custom"
        const val PANEL_PAGE_CODE = 1005

        const val NODE_TYPE_GATEWAY = "GATEWAY"
    }

    /**
     * Cached retry dialog, rebuilt by showRetryScanDialog whenever the activity it was built for
     * differs from the caller's.
     */
    private var showRetryDialog: MxAlertDialog? = null
    /**
     * Held weakly so the ViewModel does not keep a finished activity from being collected; a
     * cleared reference compares unequal to any caller and forces a rebuild.
     */
    private var retryDialogActivity: WeakReference<FragmentActivity>? = null

    private val modelList = DeviceListModelImpl()
    /**
     * Flat list of every catalog device across all categories; product-key matching in both scans,
     * onScanResult and handleAutoDeviceGateway walks this list, so it stays empty and nothing
     * matches until getSupportDeviceByBelderix succeeds.
     */
    val supportDeviceList = mutableListOf<DeviceData>()
    /**
     * Posts true when the loaded catalog has at least one category and false when the server
     * returned an empty list.
     */
    val supportDeviceDataSuccess = MutableLiveData<Boolean>()
    /**
     * Fetches the category catalog; the observer runs on the main thread through ioToMain. For
     * each category it appends its devices to the flat list, builds a SupportProductBean from the
     * category fields, and maps that bean to the category's device list.
     */
    fun getSupportDeviceByBelderix() {

        // Loading is switched off in both onNext and onError, so each request ends with the
        // spinner hidden.
        showLoading.postValue(true)
        val service = HttpHelper.getService()
        service?.categoryInfo()?.compose(SchedulerUtils.ioToMain<MXBaseBean<MutableList<ProductCategory>>>())
                ?.subscribe(object : BaseObserver<MXBaseBean<MutableList<ProductCategory>>>() {
                    override fun onNext(t: MXBaseBean<MutableList<ProductCategory>>) {
                        super.onNext(t)
                        showLoading.postValue(false)
                        val data = t.data
                        // A null payload leaves the previous lists untouched and posts no success
                        // flag.
                        if (data != null) {
                            supportDeviceList.clear()
                            supportProduct.clear()
                            for (data in t.data !!){
                                var deviceDatas = data.deviceDatas
                                supportDeviceList.addAll(deviceDatas)
                                var supportProductBean = SupportProductBean(data.category, data.category_id,data.category)
                                supportDeviceMap.put(supportProductBean,deviceDatas)
                                supportProduct.add(supportProductBean)
                            }

                            // data is already non-null here, so the value is just whether the list
                            // has entries: three categories post true, zero post false.
                            supportDeviceDataSuccess.postValue(data != null && !data.isEmpty())


                        }
                    }

                    // On error only the loading flag is cleared; the previously loaded catalog
                    // stays in place.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showLoading.postValue(false)
                    }
                })

    }

    val supportDeviceSearchList = mutableListOf<DeviceData>()
    val supportDeviceDataSearchSuccess = MutableLiveData<Boolean>()
    /**
     * Filters the loaded catalog by nickName and publishes the matches in supportDeviceSearchList.
     * A null or empty keyword leaves the search list empty and still posts true, so the observer
     * redraws either way.
     */
    fun searchDevice(keyword: String?) {

        supportDeviceSearchList.clear()
        if (keyword == null || keyword.isEmpty()) {
            supportDeviceDataSearchSuccess.postValue(true)
            return
        }

        val deviceList = supportDeviceList.filter {
            val name = it.nickName
            // contains is case-sensitive: the keyword "lamp" does not match the nickname "Lamp".
            name.contains(keyword)
        }
        supportDeviceSearchList.addAll(deviceList)
        supportDeviceDataSearchSuccess.postValue(true)
    }

    /**
     * Category bean to its device list, filled alongside supportProduct, which keeps the
     * categories in server order.
     */
    var supportDeviceMap= mutableMapOf<SupportProductBean, MutableList<DeviceData>>()
    var supportProduct = mutableListOf<SupportProductBean>()

    // 自动扫描结果
    val mAutoScanResult: MutableList<HashMap<String, Any>> = mutableListOf()

    /**
     * Appended together with mAutoScanResult in both scans and cleared together in stopScanDevice,
     * so the same index in the two lists refers to the same found device.
     */
    val mAutoScanBeanResult: MutableList<DeviceFindBean> = mutableListOf()

    // 自动扫描的状态：successDataChanged、successDataSample、failed、stopScanDevice
    val mAutoScanStatus: MutableLiveData<String> = MutableLiveData()

    /**
     * Mesh UUIDs already handled in this scan session. A UUID is recorded before its product-key
     * lookup, so a device whose lookup fails or finds no catalog entry is not looked up again
     * until stopScanDevice clears the list.
     */
    private val uuidLst: MutableList<String> = mutableListOf()

    /**
     * Raised before each asynchronous lookup in this class and lowered in its success and failure
     * callbacks.
     */
    val showLoading = MutableLiveData<Boolean>()

    /**
     * 获取产品信息并按productId缓存
     */
    private fun getProductInfo(pk: String) {

        DeviceFindBusiness.onScanProductInfo(
                pk,
                "",
                object: ScanQRCodeCallBack {
                    override fun onScanQRCodeFilterSuccess(product: DistributionData) {
                            MxConfigPreference.setProductInfoByProductId(
                                    product.productId,
                                    JsonUtil.string(product)
                            )
                    }

                    override fun onScanQRCodeFilterFail(msg: String?) {

                    }
                }
        )
    }

    /**
     * 开启后台Mesh扫描
     */
    fun startMeshScanDevice() {
        // Scans for unprovisioned mesh nodes. Each callback delivers a batch of maps that carry
        // "uuid" and sometimes "mac"; the second callback reports any failure code as
        // SCAN_DEVICE_STATUS_FAILED.
        MeshSDK.startScan("unProvisioned", object: ArrayMapCallback {
            override fun onResult(result: ArrayList<HashMap<String, Any>>) {

                Log.d(TAG, "scanRecord have data,address")
                // An empty batch posts nothing, so the observer keeps its current list.
                if (result.isEmpty()) {
                    return
                }

                for (map in result) {
                    // Each map must carry a String uuid; the product id is derived from that UUID
                    // before the duplicate check.
                    val uuid = map["uuid"] as String
                    val mac = if (map.containsKey("mac")) map["mac"] as String else null
                    val productId = MxMeshUtil.getProductIdByUUID(uuid).toString()
                    // Scan batches repeat devices already reported, so a seen UUID is skipped to
                    // avoid duplicate requests and duplicate list rows.
                    if (uuidLst.contains(uuid)) {
                        continue
                    }

                    Log.d(TAG, "uuid-->$uuid")
                    uuidLst.add(uuid)
                    val params = HashMap<String, Any>()
                    params["productId"] = productId
                    // Asks the server which product key belongs to this product id; matching
                    // against the catalog works on product keys, not ids.
                    val request = IoTRequestBuilder().setApiVersion("1.1.4")
                            .setPath("/thing/productInfo/queryProductKey")
                            .setParams(params)
                            .build()
                    IoTAPIClientFactory().getClient().send(request, object: IoTCallback {
                        // Failures are dropped, and the UUID stays in uuidLst, so this device will
                        // not appear until the scan is stopped and restarted.
                        override fun onFailure(request: IoTRequest?, exception: Exception?) {
                        }

                        // Only a 200 code with a payload continues. The productKey from the JSON
                        // is matched against the catalog; the first hit enriches the scan map with
                        // icon, productName and pk, which itemClickAuto later reads, appends it to
                        // both result lists, caches product info and posts a change. A product key
                        // missing from the catalog adds nothing.
                        override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
                            if (response == null) {
                                return
                            }
                            val realData = response.getData()
                            val code = response.getCode()
                            if (realData != null && code == 200) {
                                try {
                                    val data = realData.toString()
                                    val jsonObject = org.json.JSONObject(data)
                                    // A payload without "productKey" throws JSONException from
                                    // get, which the catch below only prints.
                                    val productKey = jsonObject.get("productKey").toString()
                                    for (deviceData in supportDeviceList) {
                                        Log.d(TAG, "pk-->${deviceData.productKey}")
                                        if (deviceData.productKey == productKey) {
                                            map["icon"] = deviceData.image
                                            map["productName"] = deviceData.name
                                            map["pk"] = deviceData.productKey
                                            mAutoScanResult.add(map)
                                            // The bean carries the mesh UUID and null in the third
                                            // slot, whereas the BLE scan below puts the product id
                                            // in that slot and null where the UUID goes here.
                                            mAutoScanBeanResult.add(DeviceFindBean(mac, deviceData.name, null, productKey,  deviceData.image,  deviceData.name, uuid, deviceData.productModel))
                                            getProductInfo(productKey)
                                            // 去通知UI更新信息
                                            mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED)
                                            break
                                        }
                                    }
                                } catch (ex: JSONException) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    })
                }
            }
        },object : IntCallback {
            override fun onResultMsg(code: Int) {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_FAILED)
            }

        })
    }

    /**
     * Product ids never shown as BLE scan matches, even when their product key is in the catalog.
     */
    private val pidsArr = arrayOf("3808465", "5005925", "4752314","7526201")
    private val findModel = DeviceFindModelImpl()
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the ViewModel.
     */
    private val handler = Handler()

    /**
     * 开启后台ble扫描
     */
    fun startBleScanDevice( activity: FragmentActivity?) {
        // Dropping pending callbacks first means calls that arrive within the one-second delay,
        // such as repeated onResume, start only one BLE scan.
        handler.removeCallbacksAndMessages(null)
        // Activity is checked when the delayed block runs, not when it is queued; a null activity
        // simply starts no scan.
        handler.postDelayed({
            if(activity!=null){
                var findType = EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE)
                findModel.onStartScan(activity, findType, object : DeviceFindCallBack {
                    // For each reported device, the first catalog entry with the same product key
                    // whose product id is not excluded adds one map and one bean, and one change
                    // status is posted per matched device; a device matching no entry adds
                    // nothing.
                    override fun onSuccess(deviceFindData: MutableList<DeviceFindData>?) {
                        deviceFindData?.let { deviceList->
                            for(deviceFindData in deviceList){
                                var isDataChange = false
                                // The labelled break leaves only the catalog loop, so the outer
                                // loop still checks the next reported device.
                                OUTLOOP@for (deviceData in supportDeviceList) {
                                    if (deviceFindData.productKey==deviceData.productKey&&!pidsArr.contains(deviceFindData.productId)){

                                        var map = HashMap<String,Any>()
                                        map["mac"] = deviceFindData.mac
                                        map["name"] = deviceFindData.deviceName
                                        map["pid"] = deviceFindData.productId
                                        map["pk"] = deviceFindData.productKey
                                        map["icon"] = deviceData.image
                                        map["productName"] = deviceData.name
                                        mAutoScanResult.add(map)
                                        mAutoScanBeanResult.add(
                                                DeviceFindBean(
                                                        deviceFindData.mac,deviceFindData.deviceName,deviceFindData.productId,deviceFindData.productKey,
                                                        deviceData.image,deviceData.name,null,deviceData.productModel
                                                )
                                        )
                                        // 去通知UI更新信息
                                        isDataChange = true
                                        break@OUTLOOP
                                    }
                                }
                                if(isDataChange){
                                    mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED)
                                }
                            }
                        }
                    }

                    // Any scan failure posts SCAN_DEVICE_STATUS_FAILED, which is the same status
                    // the mesh failure callback posts.
                    override fun onFail() {
                        mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_FAILED)
                    }
                })
            }

        }, 1000L)
    }

    /**
     * 停止扫描
     */
    fun stopScanDevice(activity: FragmentActivity?) {
        // Clearing the UUID list lets mesh devices seen before be reported again on the next scan,
        // and the cleared result lists plus CLEAR tell the observer to empty its list.
        uuidLst.clear()
        mAutoScanResult.clear()
        mAutoScanBeanResult.clear()
        mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_CLEAR)
        MeshSDK.stopScan()
        // The BLE scan is stopped only when an activity is given; the mesh scan is always stopped.
        activity?.let { findModel.onStopScan(activity) }
    }

    /**
     * 根据自动扫描的信息配网
     */
    fun itemClickAuto(activity: FragmentActivity?, deviceFindData: HashMap<String, Any>) {

        // Drops any open mesh connection before provisioning starts.
        MeshSDK.disConnect()
        // 根据PK去匹配一个Product
        val mxProductByProductKey = ProductConfig.getMxProductByProductKey(deviceFindData.getPk())

        // An unknown product key or a missing activity is only logged; nothing is opened.
        if (activity == null || mxProductByProductKey == null) {
            Log.e(TAG, "activity-->$activity,mxProduct-->$mxProductByProductKey")
            return
        }

        // The scan map's productName becomes the nickname stored for the provisioning steps that
        // follow.
        MXPreference.setCurrentDeviceNickName(deviceFindData.getProductName())

        // Branches are tested in order and the first true one wins, so a product that is both
        // BLE-auxiliary and mesh goes to toBleLink.
        when {
            mxProductByProductKey.isBleAuxiliary() -> {// 蓝牙辅助配网
                toBleLink(activity, deviceFindData.getPk(), deviceFindData.getPid())
            }
            mxProductByProductKey.isWifiAndMeshLink() -> {// (ble+wifi) Mesh Gateway
                // Gateway products take the path of a manual catalog selection, through
                // handleAutoDeviceGateway and then itemClickManual.
                handleAutoDeviceGateway(activity, deviceFindData)

            }
            mxProductByProductKey.isMeshLink() || mxProductByProductKey.isComboMesh() -> {// Mesh
                toMeshLike(activity, deviceFindData, mxProductByProductKey)
            }
            else -> {
                Log.d(TAG, "一键配网，待定")
                // Products matching none of the flags use the same BLE provisioning path as
                // BLE-auxiliary ones.
                toBleLink(activity, deviceFindData.getPk(), deviceFindData.getPid())
            }
        }
    }

    /**
     * 手动配网中，设备选择
     */
    fun itemClickManual(activity: FragmentActivity?, deviceData: DeviceData?, deviceName: String? = null) {

        if (activity == null || deviceData == null) {
            return
        }
        // 退出mesh 连接
        MeshSDK.disConnect()
        MXPreference.setCurrentDeviceNickName(deviceData.name)
        // 先获取产品信息
        showLoading.postValue(true)
        DeviceFindBusiness
                .onScanProductInfo(
                        deviceData.productKey,
                        deviceName ?: "",
                        object: ScanQRCodeCallBack {
                            override fun onScanQRCodeFilterSuccess(product: DistributionData?) {
                                showLoading.postValue(false)
                                // The caller's name overwrites the returned product's deviceName,
                                // so it becomes null when none was passed, even though "" was sent
                                // to the lookup.
                                product!!.deviceName = deviceName
                                MxConfigPreference.setProductInfoByProductId(
                                        product!!.productId,
                                        JsonUtil.string(product)
                                )
                                // Registration and page launch go through runMain, the helper this
                                // class uses for work that touches activities.
                                runMain {
                                    ProductInfoModel.getInstance().addProductInfo(
                                            product?.productKey,
                                            product
                                    )
                                    // The product type comes from the catalog entry's key, not
                                    // from the key in the returned product.
                                    val mxProductByProductKey = ProductConfig.getMxProductByProductKey(deviceData.productKey)
                                    if (mxProductByProductKey == null) {
                                        Log.e(TAG, "mxProduct is Null")
                                        return@runMain
                                    }
                                    val bundle = DeviceFindUtil.provisionObject(deviceData.productKey)
                                    when {
                                        mxProductByProductKey.isMeshLink() || mxProductByProductKey.isComboMesh() -> {
                                            bundle.putString("icon", deviceData.image)
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision/belderix/mesh", bundle)
                                        }
                                        mxProductByProductKey.isWifiAndMeshLink() -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                        }
                                        mxProductByProductKey.isWifi() || mxProductByProductKey.isBleAuxiliary() -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                        }
                                        else -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                        }
                                    }
                                }
                            }

                            // Shows the server's message, or a default "cannot identify" string
                            // when there is none.
                            override fun onScanQRCodeFilterFail(msg: String?) {
                                showLoading.postValue(false)
                                ToastUtils.showToast(msg
                                        ?: AApplication.getInstance().resources.getString(R.string.deviceadd_qrcode_fail_identify))
                            }
                        }
                )
    }

    //通过PK添加设备指定页
    val pairByPKListener = MutableLiveData<Boolean>()

    /**
     * Like itemClickManual but starting from a bare product key: it does not disconnect mesh, set
     * a nickname or have a mesh branch, and every product type opens "page/provision" with request
     * code 2222.
     */
    fun pairByProductKey(activity: FragmentActivity?, productKey: String) {
        showLoading.postValue(true)
        DeviceFindBusiness
                .onScanProductInfo(
                        productKey,
                        "",
                        object: ScanQRCodeCallBack {
                            override fun onScanQRCodeFilterSuccess(product: DistributionData?) {
                                showLoading.postValue(false)
                                MxConfigPreference.setProductInfoByProductId(
                                        product!!.productId,
                                        JsonUtil.string(product)
                                )
                                runMain {
                                    ProductInfoModel.getInstance().addProductInfo(
                                            product?.productKey,
                                            product
                                    )
                                    val mxProductByProductKey = ProductConfig.getMxProductByProductKey(productKey)
                                    if (mxProductByProductKey == null) {
                                        Log.e("dev", "mxProduct is Null");
                                        return@runMain
                                    }
                                    val bundle = DeviceFindUtil.provisionObject(productKey)
                                    when {
                                        mxProductByProductKey.isWifiAndMeshLink() -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                            pairByPKListener.postValue(true)
                                        }
                                        mxProductByProductKey.isWifi() || mxProductByProductKey.isBleAuxiliary() -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                            pairByPKListener.postValue(true)
                                        }
                                        else -> {
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                            pairByPKListener.postValue(true)
                                        }
                                    }
                                }
                            }

                            override fun onScanQRCodeFilterFail(msg: String?) {
                                showLoading.postValue(false)
                                pairByPKListener.postValue(false)
                                ToastUtils.showToast(msg
                                        ?: AApplication.getInstance().resources.getString(R.string.deviceadd_qrcode_fail_identify))
                            }
                        }
                )
    }

    /**
     * mesh设备配网，跳转到mesh或combo配网页面
     */
    private fun toMeshLike(activity: FragmentActivity, deviceFindData: HashMap<String, Any>, mxProduct: MxProduct) {

        deviceFindData["uuid"]?.let { uuid ->
            val pid = MxMeshUtil.getProductIdByUUID(deviceFindData.getUUid())

            val currentHomeId = MXPreference.getCurrentHomeId()

            val netKeyByHome = MXPreference.getNetKeyByHome(currentHomeId)

            if (netKeyByHome.isEmpty()) {
                setNetworkAndAppKey()
                return
            }

            val networkKey = netKeyByHome
            // The helper's current network key is set before the provisioning activity starts, and
            // the same key also travels in the intent.
            MeshHelper.setCurrentNetworkKey(networkKey)

            val intent = Intent()
            // Combo-mesh products go to ComboWifiActivity; plain mesh products go to
            // MeshProvisionActivity.
            val activityDesc = if (mxProduct.isComboMesh()) {
                ComboWifiActivity::class.java
            } else {
                MeshProvisionActivity::class.java
            }
            intent.setClass(activity, activityDesc)

            // The UUID is passed uppercased, so "ab12cd" becomes "AB12CD".
            intent.putExtra("uuid", deviceFindData.getUUid().uppercase(Locale.getDefault()))
            intent.putExtra("key", networkKey)
            // "pk" was put into the map by the mesh scan when it matched the catalog.
            intent.putExtra("productKey", deviceFindData["pk"].toString())
            activity.startActivity(intent)
        }
    }

    /**
     * Only entries with a "uuid", that is mesh-scan results, do anything. The product id derived
     * from the UUID selects the product info cached by getProductInfo. The network key is made
     * sure of first, then the catalog entry with the cached product's key is handed to
     * itemClickManual. Missing cache, unparsable JSON or no catalog match end silently.
     */
    private fun handleAutoDeviceGateway(activity: FragmentActivity?, productInfo: HashMap<String, Any>) {
        if (productInfo["uuid"] != null) {

            val pid = MxMeshUtil.getProductIdByUUID(productInfo.getUUid())
            val productInfoByProductId = MxConfigPreference.getProductInfoByProductId(pid.toString())

            val currentHomeId = MXPreference.getCurrentHomeId()

            val netKeyByHome = MXPreference.getNetKeyByHome(currentHomeId)

            if (netKeyByHome.isEmpty()) {
                setNetworkAndAppKey()
                return
            }

            if (productInfoByProductId != null) {
                val product = JsonUtil.fromJson(productInfoByProductId,DistributionData::class.java)
                if (product!=null){
                    for (bean in supportDeviceList){
                        if (product.productKey == bean.productKey){
                            itemClickManual(activity, bean)
                            break
                        }
                    }
                }

            }
        }
    }

    /**
     * Fetches product info for the key and registers it, then opens "page/provision" with request
     * code 2222. The bundle sets hasLoad and passes the caller's pk and pid rather than values
     * from the returned product. A null activity does nothing, and a failed lookup only hides
     * loading, with no toast.
     */
    private fun toBleLink(activity: FragmentActivity?, pk: String?, pid: String?) {
        activity?.apply {
            showLoading.postValue(true)
            DeviceFindBusiness
                    .onScanProductInfo(
                            pk,
                            "",
                            object: ScanQRCodeCallBack {
                                override fun onScanQRCodeFilterSuccess(product: DistributionData) {
                                    showLoading.postValue(false)
                                    runMain {
                                        product?.apply {
                                            ProductInfoModel.getInstance().addProductInfo(
                                                    product.productKey,
                                                    product)
                                            val bundle = Bundle()
                                            bundle.putBoolean("hasLoad", true)
                                            bundle.putString("productKey", pk)
                                            bundle.putString("productId", pid)
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, bundle)
                                        }
                                    }
                                }

                                override fun onScanQRCodeFilterFail(msg: String?) {
                                    showLoading.postValue(false)
                                }
                            })
        }
    }

    /**
     * 从服务端获取当前家庭的mesh网络key并保存到本地
     */
    private fun setNetworkAndAppKey() {
        val service = HttpHelper.getService()
        service?.getMeshNetwork(MXPreference.getCurrentHomeId())?.compose(SchedulerUtils.ioToMain<MXBaseBean<GetMeshNetKey>>())
                ?.subscribe(object : BaseObserver<MXBaseBean<GetMeshNetKey>>() {
                    override fun onFinish(t: MXBaseBean<GetMeshNetKey>) {
                        super.onFinish(t)
                        if (t.code == 0) {
                            val data = t.data
                            if (data != null) {
                                MeshSDK.createNetworkKey(data.network_key)
                                MeshSDK.createApplicationKey(data.network_key)
                                ILog.d("", "===>-mesh-appkey 本地没有homeID对应的netKey,已创建新的netkey和appKey")

                                MXPreference.setNetKeyBindHome(MXPreference.getCurrentHomeId(), data.network_key)

                                MeshSDK.setCurrentNetworkKey(data.network_key)
                            }
                        }
                    }
                })
    }

    /**
     * zigbee列表
     */
    private fun getZigBeeList(activity: FragmentActivity, deviceData: Any?, jumpType: String) {
        showLoading.postValue(true)
        NetBusiness.getZigbeeList(1, 50, object: ZigbeeDataCallBack {
            override fun onSuccess(responseData: Any?) {
                showLoading.postValue(false)
                responseData?.let {
                    // The response is read as JSON holding a "data" array of gateways and a
                    // "total" count; a missing array leaves the list empty, which takes the
                    // routing branch.
                    val resultJSONObject = JSONObject.parseObject(responseData.toString())
                    val data = JSONObject.parseArray(resultJSONObject.getString("data"), ZigbeeData::class.java)
                    val total = resultJSONObject.getInteger("total")
                    val zigbeeList = mutableListOf<ZigbeeData>()
                    if (data != null && data.size > 0) {
                        zigbeeList.addAll(data)
                    }
                    //只有一个网关，判断类型
                    if (zigbeeList.size == 1) {
                        val bundle = DeviceFindUtil.zigBeeObject(deviceData, zigbeeList, jumpType, total)
                        // The bundle is built only to read the productKey and deviceName that
                        // zigBeeObject puts in it; the gateway count passed on is always 1 here.
                        scanProduceInfo(activity, bundle.getString("productKey"), bundle.getString("deviceName"), 1, zigbeeList[0].iotId, jumpType)
                    } else {
                        Router.getInstance().toUrl(activity, "page/zigbee", DeviceFindUtil.zigBeeObject(deviceData, zigbeeList, jumpType, total))
                    }
                }
            }

            override fun onFailed(msg: String) {
                showLoading.postValue(false)
                // The toast is shown on the UI thread because the callback may arrive elsewhere.
                ThreadTools.runOnUiThread {
                    ToastUtils.showToast(msg)
                }
            }
        })
    }

    /**
     * 获取产品信息
     */
    private fun scanProduceInfo(activity: FragmentActivity, productKey: String?, dn: String?, size: Int,
                                mIotId: String, jumpType: String) {
        if (productKey == null || productKey.isEmpty()) {
            return
        }
        showLoading.postValue(true)
        DeviceFindBusiness
                .onScanProductInfo(
                        productKey,
                        dn,
                        object: ScanQRCodeCallBack {
                            override fun onScanQRCodeFilterSuccess(product: DistributionData?) {
                                showLoading.postValue(false)
                                runMain {
                                    product?.apply {
                                        setNetType("NET_ZIGBEE")
                                        zigbeeGetWaySize = size
                                        iotId = mIotId
                                        product?.apply {
                                            ProductInfoModel.getInstance().addProductInfo(
                                                    product.productKey,
                                                    product)
                                            ProportionLinkUserTrack.Builder().pk(product.productKey).entranceType(jumpType).build().sendUT()
                                            PluginUnitUtils.OpenPluginUnit(activity, "page/provision", 2222, DeviceFindUtil.provisionObject(product.productKey))
                                        }
                                    }
                                }
                            }

                            override fun onScanQRCodeFilterFail(msg: String?) {
                                showLoading.postValue(false)
                                ToastUtils.showToast(msg
                                        ?:
                                                AApplication.getInstance().resources.getString(R.string.deviceadd_qrcode_fail_identify))

                            }
                        })
    }

    /**
     * 处理扫码结果
     */
    fun onScanResult(activity: FragmentActivity?, pk: String, deviceName: String? = null) {
        if (activity == null) {
            return
        }
        try {
            for (deviceData in supportDeviceList) {
                if (deviceData.productKey == pk) {
                    itemClickManual(activity, deviceData, deviceName)
                    break
                }
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * 添加虚拟设备
     */
    private fun addVirtualDevice(activity: FragmentActivity, productKey: String, locale: String) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(AApplication.getInstance().resources.getString(R.string.component_network_exception))
            return
        }
        val instance = IoTCredentialManageImpl.getInstance(getApplication<Application>())
        instance?.let {
            instance.ioTIdentity?.let {
                val map = mapOf("productKey" to productKey, "identityId" to it, "homeId" to UserHomeCachHelper.userSelectHomeId())
                val builder = IoTRequestBuilder()
                builder.setApiVersion("1.0.1")
                builder.setScheme(Scheme.HTTPS)
                builder.setPath(VIRTUAL_DEVICE_BIND_URL)
                builder.setParams(map)
                builder.setAuthType("iotAuth")
                val mIoTRequest = builder.build()
                showLoading.postValue(true)
                IoTAPIClientFactory().client.send(mIoTRequest, object: IoTCallback {
                    override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
                        // Loading is cleared before the response is examined; the rest runs
                        // through runMain.
                        showLoading.postValue(false)
                        runMain {
                            if (response != null) {
                                // A non-200 code shows the server's localized message; on 200 the
                                // payload is parsed as ScanVirtualData.
                                if (response.code != 200) {
                                    ToastUtils.showToast(response.localizedMsg)
                                } else {
                                    val virtualDevice = JsonUtil.fromJson(response.data.toString(), ScanVirtualData::class.java)
                                    virtualDevice?.let {
                                        val eventBus = EventBus.getDefault()
                                        val refreshEvent = RefreshMyDeviceEvent()
                                        refreshEvent.iotID = virtualDevice.iotId
                                        // Posted sticky so a device-list screen that subscribes
                                        // later still receives the new iotId.
                                        eventBus.postSticky(refreshEvent)
                                        val vState = "link://router/" + virtualDevice.productKey
                                        val router = RouterManager.getInstance()
                                                .getRouter(vState)
                                        // The cached plugin and route for this key are removed so
                                        // that opening the panel loads them again; forceRefresh
                                        // goes into the bundle for the same reason.
                                        if (router != null) {
                                            val pluginUrl = router.pluginUrl
                                            BundleManager.getInstance().removePlugin(pluginUrl)
                                        }
                                        RouterManager.getInstance().delete(vState)
                                        val bundle = Bundle()
                                        bundle.putString("iotId", virtualDevice.iotId)
                                        bundle.putBoolean("forceRefresh", true)
                                        navigateToPanel(activity, vState, bundle, virtualDevice.iotId)
                                        // After the panel opens, a delayed "finish_activity"
                                        // string is posted on EventBus for subscribers that close
                                        // screens.
                                        runDelay {
                                            EventBus.getDefault().post("finish_activity")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(ioTRequest: IoTRequest?, e: Exception?) {
                        showLoading.postValue(false)
                        e?.message?.let { ToastUtils.showToast(it) }
                    }
                })
            }
        }

    }

    /**
     * 刷新影子去获取物模型
     */
    private fun navigateToPanel(activity: FragmentActivity?, url: String?, bundle: Bundle?, iotId: String?) {
        activity ?: return

        val mParamupt = UpdateParam()
        // UPDATE_OPTION_ALL asks the shadow refresh to cover all options, not a subset.
        mParamupt.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL

        showLoading.postValue(true)
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, mParamupt, object: IProcessListener {
            override fun onSuccess(o: Any?) {
                showLoading.postValue(false)
                o?.let {
                    ILog.d(TAG, "refreshDeviceShadow Object: ${JsonUtil.toJson(o)}")
                }
            }

            override fun onFail(errorInfo: ErrorInfo?) {
                showLoading.postValue(false)
                errorInfo?.let {
                    ILog.d(TAG, "refreshDeviceShadow Object: ${JsonUtil.toJson(errorInfo)}")
                }
            }
        })

        PluginUnitUtils.OpenDevicePanel(activity, iotId, url, PANEL_PAGE_CODE, bundle, PANEL_PAGE_NAME)
        //缓存物模型数据
        runDefThreadPool {
            val panelDevice = PanelDevice(iotId)
            val panelMethodExtraData = PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST)
            panelDevice?.cacheProperties(object: IPanelCallback {
                override fun onComplete(p0: Boolean, p1: Any?) {
                    p1?.let {
                        ALog.d("AddDeviceVM", "--耗时操作检查--boolean：$p0 --对象-- ${JsonUtil.toJson(p1)}")
                    }
                }
            }, panelMethodExtraData)
        }
    }

    /**
     * 打开弹窗提示扫描超时
     */
    fun showRetryScanDialog(activity: FragmentActivity?) {
        // A null activity shows nothing.
        activity ?: return
        // The dialog is built for the activity passed in, and later calls with the same activity reuse it.
        if (showRetryDialog == null || retryDialogActivity?.get() !== activity) {
            retryDialogActivity = WeakReference(activity)
            val mTitle = AApplication.getInstance().getString(R.string.deviceadd_find_timeout_title)
            val mMsg = AApplication.getInstance().getString(R.string.deviceadd_find_title)
            showRetryDialog = MxAlertDialog.Builder(activity)
                    .setTitle(mTitle)
                    .setMessage(mMsg)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.deviceadd_find_search), (object: MxAlertDialog.OnClickListener {
                        // Retrying restarts both scans for the same activity and then closes the
                        // dialog.
                        override fun onClick(dialog: MxAlertDialog) {
                            this@AddDeviceVM.onResume(activity)
                            dialog.dismiss()
                        }
                    }))
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), (object: MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            // Cancelling closes the dialog and finishes the whole activity.
                            dialog.dismiss()
                            activity.finish()
                        }
                    }))
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                    .create()
        }
        // The dialog is shown only if it is not already visible, so repeated timeouts do not stack
        // dialogs.
        if (showRetryDialog != null && !showRetryDialog!!.isShowing()) {
            showRetryDialog?.show()
        }
    }

    /**
     * Restarts the mesh scan at once and the BLE scan after its one-second delay, then reposts a
     * status so the observer redraws: DATA_CHANGED when earlier results are still held, otherwise
     * CLEAR. A null activity starts neither scan.
     */
    fun onResume(activity: FragmentActivity?) {
        activity?.let {
            startMeshScanDevice()
            startBleScanDevice(activity)
            if (mAutoScanResult.size > 0) {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_SUCCESS_DATA_CHANGED)
            } else {
                mAutoScanStatus.postValue(SCAN_DEVICE_STATUS_CLEAR)
            }
        }
    }
}
