/*
 * Lists nearby Bluetooth mesh devices of one product key. When one is tapped, it makes sure the
 * current home has a mesh network key and application key before handing the device on. Startup
 * runs as a fixed chain: the presenter is built and given the product key to filter by, then
 * location permission is checked, then permissionGranted requires the location service and then
 * Bluetooth to be on before the presenter scans. Scan results come back through
 * onDeviceFindSuccess, which skips repeated uuids and pushes matching devices into the adapter.
 * Bluetooth and location-provider callbacks, onStop and onResume, and a one-second timer stop or
 * restart that scan and show a timeout prompt.
 */
package com.belderix.bta.module.mesh

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.log.ALog
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool
import com.alibaba.fastjson.JSON
import com.belderix.bta.ILog
import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.module.base.DeviceAddBaseActivity
import com.belderix.bta.module.device.add.combo.wifi.ComboWifiActivity
import com.belderix.bta.module.mesh.adapter.MeshDeviceFindAdapter
import com.belderix.bta.module.mesh.presenter.MeshDeviceFindPresenter
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.module.mesh.view.MeshDeviceFindView
import com.belderix.bta.module.utils.DeviceFindUtil
import com.belderix.bta.module.view.DeviceWaterView
import com.belderix.bta.page.device.add.R
import com.belderix.bta.utils.BreezeHelper
import com.belderix.bta.utils.LocationUtil
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.PluginUnitUtils
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import com.belderix.bta.widget.ItemAnimation

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

import belderix.sdk.ilop.belderix_component.exts.getPk
import belderix.sdk.ilop.belderix_component.exts.getUUid
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.util.MxMeshUtil

import rx.Observable
import rx.Subscription
import rx.functions.Action1

/**
 * Serves as the presenter's view and as the adapter's click listener, so the presenter drives
 * setup and scan results through the overridden methods, while taps on rows arrive in
 * onDeviceItemClick.
 */
class MeshDeviceNearActivity : DeviceAddBaseActivity(), MeshDeviceFindView, MeshDeviceFindAdapter.DeviceItemClickListener {


    private var mDeviceFindAdapter: MeshDeviceFindAdapter? = null
    private var mPresenter: MeshDeviceFindPresenter? = null
    private var mDeviceWaterView: DeviceWaterView? = null
    private var mTopBarMx: MxUINavigationBar? = null
    /**
     * Product key from the launching intent. It is passed to the presenter's filter and also
     * compared with each found device's product key, so only that product is listed.
     */
    private var mProductKey: String? = null
    /**
     * Icon URL from the intent; when non-empty it replaces the product image on every listed
     * device.
     */
    private var mIcon: String = ""
    /**
     * Filled from the stored device nickname in onCreate; when non-empty it replaces the product
     * name from product info on every listed device.
     */
    private var productName: String = ""
    private var mLocationUtil = LocationUtil()
    /**
     * Bluetooth state changes re-enter the start chain. On enable, permissionGranted checks
     * location and Bluetooth again before scanning; on disable, the scan is stopped. Both
     * callbacks return false, and Wi-Fi changes are ignored.
     */
    private val mBreezeOrWifiEnableListener: BreezeHelper.BreezeOrWifiEnableListener =
            object : BreezeHelper.BreezeOrWifiEnableListener {
                override fun isBreezeEnable(isEnable: Boolean): Boolean {
                    if (isEnable) {
                        permissionGranted()
                    } else {
                        blueToothOff()
                    }
                    return false
                }

                override fun isWifiEnable(isEnable: Boolean): Boolean {
                    return false
                }
            }

    /**
     * Gate before scanning, checked in this order: location service off shows the location dialog,
     * Bluetooth off shows the Bluetooth dialog, otherwise the scan starts. It does not check the
     * location permission itself: checkPer, onRequestPermissionsResult and onResume do that, while
     * the Bluetooth and provider callbacks call this directly.
     */
    private fun permissionGranted() {
        if (!mLocationUtil.isLocationEnabled(this@MeshDeviceNearActivity)) {
            locationDialog()
        } else if (!BreezeHelper.getInstance().breezrIsEnable()) {
            bleDialog()
        } else {
            blueToothOn()
        }
    }

    private var locationDialog: MxAlertDialog? = null

    /**
     * Builds the dialog once and reuses it; the isShowing check keeps repeated calls from the
     * permission, Bluetooth and provider paths from stacking copies. The chain runs again when
     * onProviderEnabled fires or when onResume follows an onStop.
     */
    private fun locationDialog() {
        if (locationDialog == null) {
            val title = AApplication.getInstance().getString(R.string.component_unopened_location_service)
            val message = AApplication.getInstance().getString(R.string.component_unopened_location_service_des)
            locationDialog = MxAlertDialog.Builder(this@MeshDeviceNearActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up)
                    ) { dialog ->
                        mLocationUtil.remindStartLocateService(this@MeshDeviceNearActivity)
                        dialog.dismiss()
                    }
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel),
                            MxAlertDialog.OnClickListener { dialog -> dialog.dismiss() })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                            R.color.theme_negative_text_color))
                    .create()
        }

        if (!locationDialog!!.isShowing) locationDialog!!.show()
    }

    private var bleDialog: MxAlertDialog? = null

    /**
     * Same single-instance pattern as locationDialog. The positive button asks the system to turn
     * Bluetooth on, and the Bluetooth listener's enable callback then continues the chain.
     */
    private fun bleDialog() {
        if (bleDialog == null) {
            val title = AApplication.getInstance().getString(R.string.component_unopened_ble_service)
            val message = AApplication.getInstance().getString(R.string.component_unopened_ble_service_des)
            bleDialog = MxAlertDialog.Builder(this@MeshDeviceNearActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.component_open_up),
                            MxAlertDialog.OnClickListener { dialog ->
                                BreezeHelper.getInstance()
                                        .openBluetoothBySystem(this@MeshDeviceNearActivity)
                                dialog.dismiss()
                            })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel),
                            MxAlertDialog.OnClickListener { dialog -> dialog.dismiss() })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                            R.color.theme_negative_text_color))
                    .create()
        }
        if (!bleDialog!!.isShowing) bleDialog!!.show()
    }

    /**
     * Clears both lists first so that a fresh scan lists devices again even if an earlier scan saw
     * them; otherwise onDeviceFindSuccess would skip those uuids.
     */
    private fun blueToothOn() {
        uuidList.clear()
        deviceDataList.clear()
        mPresenter?.onStartDeviceScan()
    }

    /**
     * Called when Bluetooth or the location provider goes off; it only stops the presenter's scan
     * and leaves the shown list as it is.
     */
    fun blueToothOff() {
        mPresenter?.onStopDeviceScan()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mesh_device_near)
        initAppBar()
        setAppBarColorWhite()
        mPresenter = MeshDeviceFindPresenter(this)
        mPresenter?.attachView(this)

        findViewById<TextView>(R.id.device_manual_add).visibility = android.view.View.GONE
        productName = MXPreference.getCurrentDeviceNickName()
        val mIntent = intent
        if (mIntent != null) {
            mProductKey = mIntent.getStringExtra("productKey")
            // The "icon" extra must be present, because the non-null assertion throws when the
            // launching intent lacks it.
            mIcon = mIntent.getStringExtra("icon")!!
        }

        // The filter is set before setup and before any scan, so the presenter has the product key
        // from the first result on.
        mPresenter?.filter(mProductKey)
        mPresenter?.initView()
        mPresenter?.initAdapter()
        mPresenter?.initData()
        // Registered here and removed in onDestroy; until then, Bluetooth toggles call
        // permissionGranted or blueToothOff.
        BreezeHelper.getInstance().addBreezeOrWifiEnableListener(mBreezeOrWifiEnableListener)
        // The listener only reacts to the provider being enabled or disabled, which re-runs or
        // stops the scan.
        mLocationUtil.requestLocation(AApplication.getInstance(), mLocationListener)
        // Starts the chain; nothing scans until it reaches blueToothOn.
        checkPer()
        // Show the timeout dialog once 120 seconds pass without any device found
        mIntervalSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribe(Action1<Long?> {
                    // Ticks arrive off the main thread, which is why the dialog is posted through
                    // runOnUiThread. Once the activity is finishing, ticks are ignored.
                    if (this.isFinishing) {
                        return@Action1
                    }
                    count = count + 1
                    // Fires only on exactly the 120th tick, and only when the adapter exists and
                    // holds no devices; a null adapter makes the comparison false. If devices are
                    // listed at that tick, count runs past 120 and the check never passes again
                    // unless count is reset.
                    if (count == 120 && mDeviceFindAdapter?.data?.size == 0) {
                        runOnUiThread { showTimeoutDialog() }
                    }
                })
    }

    /**
     * Requests ACCESS_FINE_LOCATION when it is missing and then waits for
     * onRequestPermissionsResult; when it is already granted, it goes straight into
     * permissionGranted.
     */
    private fun checkPer() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermissions")
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)
        } else {
            permissionGranted()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read because a single permission was requested. A denial leaves
        // the activity without a scan, and nothing further is prompted.
        if (REQUEST_PERMISSION == requestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted()
        }
    }

    /**
     * Number of one-second ticks since onCreate or since the timeout dialog's search button reset
     * it.
     */
    internal var count: Int = 0

    /**
     * Held so onDestroy can unsubscribe the timer; otherwise it would keep ticking after the
     * activity is gone.
     */
    private var mIntervalSubscription: Subscription? = null

    /**
     * Set in onStop and consumed in onResume, so the scan restarts only after a real stop and not
     * after every pause.
     */
    private var mScanStoppedOnStop = false

    /**
     * A new dialog is built on each call. The search button resets count so the timer can fire
     * again after another 120 ticks; it does not restart the scan itself. Cancel closes the
     * activity.
     */
    internal fun showTimeoutDialog() {
        MxAlertDialog.Builder(this@MeshDeviceNearActivity)
                .setTitle(getString(R.string.deviceadd_find_timeout_title))
                .setMessage(getString(R.string.deviceadd_find_title))
                .setPositiveButton(getString(R.string.deviceadd_find_search),
                        MxAlertDialog.OnClickListener { dialog ->
                            dialog.dismiss()
                            count = 0
                        })
                .setNegativeButton(getString(R.string.component_cancel),
                        MxAlertDialog.OnClickListener { dialog ->
                            dialog.dismiss()
                            this@MeshDeviceNearActivity.finish()
                        })
                .create()
                .show()
    }

    /**
     * Finishes only when result equals "finish_activity"; any other string, including an empty
     * one, is ignored.
     */
    fun onFinishActivity(result: String) {
        if (!TextUtils.isEmpty(result) && "finish_activity" == result) {
            finish()
        }
    }

    override fun initData() {
    }

    /**
     * The non-null assertions require both the top bar and spreadView ids in
     * activity_mesh_device_near. Back on the bar goes through onBackPressed, and the water view
     * starts at once.
     */
    override fun initView() {
        mTopBarMx = findViewById(R.id.device_add_top_bar)
        mDeviceWaterView = findViewById(R.id.spreadView)
        mDeviceWaterView!!.setColor(resources.getColor(R.color.theme_main_color))
        mTopBarMx!!.setTitle(resources.getString(R.string.deviceadd_device_near))
        mTopBarMx!!.setNavigationBackAction(MxUIBarItem.Action { onBackPressed() })
        mDeviceWaterView!!.start()
    }

    /**
     * The footer is inflated against the RecyclerView with attachToRoot false, so it gets the
     * list's layout params without being attached there; the adapter adds it instead. The
     * manual-add button was hidden in onCreate, so its click listener only matters if the button
     * is shown again.
     */
    override fun initAdapter() {
        mDeviceFindAdapter = MeshDeviceFindAdapter()
        findViewById<RecyclerView>(R.id.device_add_find_rv).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.device_manual_add)!!.setOnClickListener { onDeviceManualAdd() }
        val view = LayoutInflater.from(this).inflate(R.layout.deviceadd_item_device_find_foot_view, findViewById(R.id.device_add_find_rv), false)
        mDeviceFindAdapter!!.addFooterView(view)
        findViewById<RecyclerView>(R.id.device_add_find_rv)!!.adapter = mDeviceFindAdapter
        findViewById<RecyclerView>(R.id.device_add_find_rv)!!.itemAnimator = ItemAnimation(findViewById<RecyclerView>(R.id.device_add_find_rv))
        // Taps on device rows reach onDeviceItemClick through this registration.
        mDeviceFindAdapter!!.setDeviceItemClick(this)
    }

    /**
     * 手动添加
     */
    fun onDeviceManualAdd() {
        // Scan and animation stop before routing away, so the scan does not keep running behind
        // the manual-add page.
        mPresenter?.onStopDeviceScan()
        if (mDeviceWaterView != null) {
            mDeviceWaterView!!.pause()
        }
        Router.getInstance().toUrl(this, "page/addDevice/belderix")
    }

    override fun onResume() {
        super.onResume()
        // When the water view is missing or reports it has not started, as after onPause paused
        // it, the adapter is emptied and the animation resumed; the list refills from later scan
        // results.
        if (mDeviceWaterView == null || !mDeviceWaterView!!.isStart()) {
            if (mDeviceFindAdapter != null) {
                mDeviceFindAdapter!!.clear()
                mDeviceWaterView!!.resume()
            }
        }
        // The scan was stopped in onStop, so it restarts through permissionGranted, but only if
        // the location permission is still granted.
        if (mScanStoppedOnStop) {
            mScanStoppedOnStop = false
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                permissionGranted()
            }
        }
    }

    /**
     * Stops the scan whenever the activity stops and records that, so onResume can start it again.
     */
    override fun onStop() {
        mPresenter?.onStopDeviceScan()
        mScanStoppedOnStop = true
        super.onStop()
    }

    /**
     * Clears the visible list and pauses the animation, but leaves uuidList and deviceDataList as
     * they are.
     */
    override fun onPause() {
        if (mDeviceFindAdapter != null) {
            mDeviceWaterView!!.pause()
            mDeviceFindAdapter!!.clear()
        }
        super.onPause()
    }

    /**
     * Value handed to DeviceAddBaseActivity through this override.
     */
    override fun getTimeOfFastClick(): Long {
        return 500
    }

    /**
     * Stops the scan first, then branches on whether the current home already has a stored network
     * key. Without one, it only fetches and installs a key and does not navigate, so a later tap
     * takes the stored-key branch. With one, it makes sure an application key exists and then
     * hands the device on.
     */
    override fun onDeviceItemClick(deviceFindData: HashMap<String, Any>) {
        val networkKey: String
        MeshSDK.stopScan()
        if (MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId()).isEmpty()) {
            if (mPresenter?.mNetKeyLiveData != null) {
                // The observer is attached, with this activity as lifecycle owner, before
                // getNetworkKey asks for the key, so the answer is caught. A null or empty key is
                // only logged.
                mPresenter?.mNetKeyLiveData!!.observe(this, Observer { networkKey: GetMeshNetKey? ->
                    if (networkKey == null || networkKey.network_key.isNullOrEmpty()) {
                        CommonUtil.printLog(TAG, "get networkKey failed!")
                        return@Observer
                    }
                    ILog.d(TAG, "===>-mesh-appkey 本地没有homeID对应的netKey,并且"
                            + (networkKey.network_key!!.length > 0) + "(可能有问题),开始创建新的netkey和appKey")
                    // The network key is created as received, while the application key and the
                    // current network key use the uppercase form. The received form is what gets
                    // bound to the home, and later taps read it back through getNetKeyByHome.
                    MeshSDK.createNetworkKey(networkKey.network_key)
                    MeshSDK.createApplicationKey(networkKey.network_key!!.uppercase(Locale.getDefault()))
                    MeshSDK.setCurrentNetworkKey(networkKey.network_key!!.uppercase(Locale.getDefault()))
                    MXPreference.setNetKeyBindHome(MXPreference.getCurrentHomeId(), networkKey.network_key!!)
                })
            }
            // Triggers the request whose answer the observer above handles.
            mPresenter?.getNetworkKey()
        } else {
            networkKey = MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId())
            // Asks the mesh SDK for the application keys under this network key. An empty list
            // means none exists yet, so one is created from the same key, and the key is made
            // current before continuing.
            MeshSDK.getAllApplicationKey(networkKey, object : ArrayStringCallback {
                override fun onResult(result: ArrayList<String>) {
                    if (result.size <= 0) {
                        ILog.d(TAG, "===>-mesh-appkey 当前AppKey数量:" + result.size + ",开始创建新的appKey")
                        MeshSDK.createApplicationKey(networkKey)
                        MeshSDK.setCurrentNetworkKey(networkKey)
                    }
                    // Product config comes from the key that getPk returns for the tapped row; a
                    // null config or a non-combo product falls to the else branch.
                    val localProductInfoFromCloud = ProductConfig.getMxProductByProductKey(deviceFindData.getPk())
                    when {
                        localProductInfoFromCloud?.isComboMesh() ?: false -> {
                            // Combo mesh products continue in ComboWifiActivity, which is started
                            // directly with the uppercase uuid, the network key and the selected
                            // product key.
                            val intent = Intent()
                            intent.setClass(this@MeshDeviceNearActivity, ComboWifiActivity::class.java)
                            intent.putExtra("uuid", deviceFindData.getUUid().uppercase(Locale.getDefault()))
                            intent.putExtra("key", networkKey)
                            intent.putExtra("productKey", mProductKey)
                            startActivity(intent)
                        }
                        else -> {
                            // Other products are not started here. The uuid and key go back to the
                            // caller in a RESULT_OK intent whose target is MeshProvisionActivity.
                            val intent = Intent(this@MeshDeviceNearActivity, MeshProvisionActivity::class.java)
                            intent.putExtra("uuid", deviceFindData["uuid"] as String)
                            intent.putExtra("key", networkKey)
                            setResult(Activity.RESULT_OK, intent)
                        }
                    }
                    // Both branches finish this activity, so setResult has to run before this call
                    // for the caller to receive the result.
                    finish()
                }
            })
        }
    }

    /**
     * Every uuid with stored product info seen since the last blueToothOn, whether or not its
     * product key matched; used to skip repeats.
     */
    private val uuidList = ArrayList<String>()
    /**
     * Only the matching devices, with display fields added. The whole list, not just the new
     * entries, goes to the adapter.
     */
    private val deviceDataList = ArrayList<HashMap<String, Any>>()
    /**
     * Example: a first batch with A (selected product) and B (another product) leaves uuidList as
     * [A, B] and deviceDataList as [A]. A second batch with A and C (selected product) skips A,
     * adds C, and hands [A, C] to the adapter. Entries without a uuid or without stored product
     * info are skipped and not recorded.
     */
    override fun onDeviceFindSuccess(deviceFindDataList: ArrayList<HashMap<String, Any>>) {
        if (deviceFindDataList.isEmpty()) return
        var hasDevice = false
        for (deviceFindData in deviceFindDataList) {
            if (deviceFindData["uuid"] == null) {
                continue
            }
            // The uuid must be a String. MxMeshUtil derives a product id from it, and that id is
            // the lookup key for the stored product info.
            val uuid = deviceFindData["uuid"] as String
            val productId = MxMeshUtil.getProductIdByUUID(uuid)
            val productInfoSetString = MxConfigPreference.getProductInfoByProductId(productId.toString())
            if (productInfoSetString.length > 0) {
                if (uuidList.contains(uuid)) {
                    continue
                }
                ALog.d("addDeviceManual", "uuid-->$uuid，productId-->$productId")

                // Recorded before parsing and before the product-key check, so a device of another
                // product, or one whose info fails to parse, is not examined again during this
                // scan.
                uuidList.add(uuid)

                val productInfo = JsonUtil.fromJson(productInfoSetString, DistributionData::class.java)

                if (productInfo != null) {
                    Log.d("MeshDeviceNear", "selected pk->$mProductKey，near pk->${productInfo.productKey}")
                    if (productInfo.productKey == mProductKey) {
                        val productName = if (TextUtils.isEmpty(this@MeshDeviceNearActivity.productName))
                            productInfo.productName else this@MeshDeviceNearActivity.productName
                        // The scan's map is modified in place, and that same object is what
                        // deviceDataList stores.
                        deviceFindData["productName"] = productName
                        val imgUrl = if (TextUtils.isEmpty(mIcon)) productInfo.image else mIcon
                        deviceFindData["icon"] = imgUrl
                        deviceFindData["pk"] = productInfo.productKey
                        deviceDataList.add(deviceFindData)
                        hasDevice = true
                    }
                } else {
                    Log.d("MeshDeviceNear", "DistributionData is null ")
                }
            }
        }

        // The adapter is only called when this batch added at least one match.
        if (hasDevice) mDeviceFindAdapter?.addDeviceFind(deviceDataList)

    }

    /**
     * Pauses the animation and, unless the activity is finishing, shows one message: code 104
     * selects deviceadd_open_ble, and any other code selects deviceadd_near_remind.
     */
    override fun onDeviceFindFailed(code: Int) {
        mDeviceWaterView?.pause()
        if (!this@MeshDeviceNearActivity.isFinishing()) {
            ToastUtils.showSingleToast(if (code == 104) R.string.deviceadd_open_ble else R.string.deviceadd_near_remind)
        }
    }

    override fun onScan(distributionData: DistributionData) {
        // Passes this activity to DeviceFindUtil through two weak references, so the helper holds
        // no strong reference to it.
        DeviceFindUtil.onDeviceFindScanItemClick(WeakReference(this@MeshDeviceNearActivity), WeakReference(this@MeshDeviceNearActivity), distributionData)
    }

    override fun onScanFail(msg: String) {
        // An empty message falls back to the generic string for a code that could not be
        // identified.
        showToast(if (TextUtils.isEmpty(msg)) resources.getString(R.string.deviceadd_qrcode_fail_identify) else msg)
    }

    /**
     * 跳转到设备面板
     */
    private fun gotoDevicePanel(route: String?, params: Bundle?, iotId: String) {
        val shadowUpdateParam = UpdateParam()
        shadowUpdateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL
        // The shadow refresh runs asynchronously and only logs its outcome; the panel opens right
        // after it without waiting.
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, shadowUpdateParam, object : IProcessListener {
            override fun onFail(errorInfo: ErrorInfo) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo))
            }

            override fun onSuccess(o: Any) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o))
            }
        })


        PluginUnitUtils.OpenDevicePanel(this@MeshDeviceNearActivity, iotId, route, 22, params, "device-bind-activity")


        // Property caching runs on the thread pool with a local-channel-first strategy after the
        // panel has been asked to open; its callback only logs.
        ThreadPool.DefaultThreadPool.getInstance().submit(Runnable {
            val panelDevice = PanelDevice(iotId)
            val strategy = PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST)

            //查询面板属性
            panelDevice.cacheProperties(object : IPanelCallback {
                override fun onComplete(b: Boolean, o: Any?) {
                    ALog.d(TAG, "--耗时操作检查--boolean：$b--对象--" + JSON.toJSONString(o))
                }
            }, strategy)

        })
    }


    /**
     * Teardown order: the animation is stopped, the timer is unsubscribed so no tick reaches a
     * destroyed activity, the Bluetooth listener is removed so toggles stop calling in, and
     * location updates are cancelled.
     */
    override fun onDestroy() {
        mDeviceWaterView?.stop()
        mIntervalSubscription?.unsubscribe()
        BreezeHelper.getInstance().removeListener(mBreezeOrWifiEnableListener)
        mLocationUtil.cancleLocation()
        super.onDestroy()
    }


    /**
     * Location fixes are ignored. Only the provider turning on or off matters, which re-runs the
     * start chain or stops the scan.
     */
    private val mLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {}
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {
            CommonUtil.printLog(TAG, "onProviderEnabled:$provider")
            permissionGranted()
        }

        override fun onProviderDisabled(provider: String) {
            CommonUtil.printLog(TAG, "onProviderDisabled:$provider")
            blueToothOff()
        }
    }

    companion object PATH {
        val CODE = "page/deviceAdd/belderix/mesh"
    }

}
