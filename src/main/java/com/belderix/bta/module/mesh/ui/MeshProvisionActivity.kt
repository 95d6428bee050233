/*
 * Runs the add-a-mesh-device flow: the activity shows either a guide fragment or the provisioning
 * fragment, then reacts to a chain of MeshProvisionModel LiveData events. The chain runs from
 * provisioning status to app key binding, then to cloud binding, with a Wi-Fi setup step first for
 * combo products, and ends in success handling. mUUID and mKey come from the intent or from the
 * near-device scan result, and mLocation is refreshed by a listener; the model calls read all
 * three. Every exit goes through finish(), which detaches observers, resets the model and stops
 * SDK scanning.
 */
package com.belderix.bta.module.mesh.ui

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.data.find.MxProduct
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.data.local.WifiBean
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.module.mesh.MeshDeviceNearActivity
import com.belderix.bta.module.mesh.model.MeshProvisionModel
import com.belderix.bta.module.mesh.ui.provision.MeshProvisionFragment
import com.belderix.bta.module.mesh.ui.provision.ProGuideFragment
import com.belderix.bta.page.device.add.R
import com.belderix.bta.utils.LocationUtil
import com.belderix.bta.utils.MxAlertDialog

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

open class MeshProvisionActivity : BaseActivity(), LifecycleOwner {
    private var isComboSetWifi : Boolean = false
    private var mFragContainerId: Int = 0
    protected var mLocation: Location? = null
    protected var mType: Int = 0
    var meshModel: MeshProvisionModel? = null
    lateinit var mxProduct: MxProduct
    /**
     * Stays true until bindSuccess runs; clearProvisionData disconnects the mesh SDK only while it
     * is still true.
     */
    var isProvisioning = true
    private var mProductKey: String = ""
    /**
     * mUUID and mKey are first read from the intent and may later be replaced by the scan result;
     * a null value reaches the model as an empty string.
     */
    protected var mUUID: String? = ""
    protected var mKey: String? = ""
    private var mIcon: String? = ""
    /**
     * Must match the request code checked in onActivityResult, or the scanned device is ignored.
     */
    private  val REQUEST_CODE_SCAN_MESH = 1000
    private val mLocationUtil = LocationUtil()
    /**
     * Read from the intent on first access; when the extra is absent this is null, so no
     * needSetWifi argument is passed and the combo Wi-Fi step does nothing.
     */
    internal val wifiBean: WifiBean? by lazy {
        intent.getSerializableExtra("wifiBean") as WifiBean? }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mesh_provision)
        mProductKey = intent.getStringExtra("productKey")?:""
        // Returning here keeps the rest of onCreate from running, so the lateinit mxProduct is
        // never touched without a product key.
        if (mProductKey.length==0) { finish(); return }
        mxProduct = (ProductConfig.getMxProductByProductKey(mProductKey) as MxProduct)

        initAppBar(false)
        val container: FrameLayout = findViewById<View>(R.id.fragment_container) as FrameLayout
        mFragContainerId = container.getId()
        // The model must exist before initLiveData, because the observers attach through safe
        // calls and would silently not attach otherwise.
        meshModel = ViewModelProviders.of(this).get(MeshProvisionModel::class.java)
        initLiveData()
        initLocation()

        mUUID = intent.getStringExtra("uuid")
        mKey = intent.getStringExtra("key")
        mIcon = intent.getStringExtra("icon")

        CommonUtil.printLog(TAG, "mUUID:" + mUUID + ",mKey:" + mKey)
        var fragment = MeshProvisionFragment()
        // The flag becomes a fragment argument only when both wifiBean and its needSetWifi are
        // non-null.
        wifiBean?.needSetWifi?.let {
            val  bundle = Bundle()
            bundle.putBoolean("needSetWifi",it)
            fragment.arguments = bundle
        }
        // When both uuid and key were passed in, the guide is skipped and provisioning starts
        // directly; otherwise the guide fragment is shown first.
        if (!mUUID.isNullOrEmpty() && !mKey.isNullOrEmpty()) {
            addFragment(fragment, true)
        } else start()
    }

    fun start() {
        var fragment = ProGuideFragment()
        val  bundle = Bundle()
        bundle.putString("productKey",mProductKey)
        fragment.arguments = bundle
        addFragment(fragment, true)
    }

    /**
     * The cached location is available at once, and the listener replaces it as updates arrive, so
     * cloud binding uses the newest fix.
     */
    fun initLocation() {
        mLocation = mLocationUtil.getLocationInfo(applicationContext)
        mLocationUtil.requestLocation(applicationContext, mLocationListener)
    }

    fun startProvision() {
        meshModel?.startProvision(mUUID?:"",mKey?:"")
    }

    private var mLocationListener: LocationListener? = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            mLocation = location
            location?.let {
                CommonUtil.printLog(TAG, "longtitude:" + it.getLongitude() + ",latitude:" + it.latitude)
            }
        }

        override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {}
        override fun onProviderEnabled(s: String?) {}
        override fun onProviderDisabled(s: String?) {}
    }

    /**
     * On success, opens the near-device scan screen for a result, which onActivityResult turns
     * into a provisioning fragment; otherwise the activity closes.
     */
    fun onGuideFinished(isSuccess: Boolean) {
        if (isSuccess) {
            var bundle = Bundle()
            bundle.putString("productKey",mProductKey)
            bundle.putString("icon",mIcon)
            bundle.let { Router.getInstance().toUrlForResult(this, MeshDeviceNearActivity.PATH.CODE, REQUEST_CODE_SCAN_MESH, it) }
        } else finish()

    }

    /**
     * replace keeps one fragment in the container; the back-stack entry is named after the
     * fragment's simple class name, which onBackPressed compares against. Exceptions and Errors
     * are only printed, so a failed transaction leaves the current fragment in place.
     */
    fun addFragment(fragment: Fragment, addToBackStck: Boolean) {
        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(this.mFragContainerId, fragment)
            if (addToBackStck) {
                fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
            }
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }

    }

    /**
     * Observers form the step chain: each success code triggers the next model call, so the steps
     * run in the order the model posts them.
     */
    protected open fun initLiveData() {
        meshModel?.provisionStatuLiveData?.observe(this,
            Observer<Int?> { msg ->
                CommonUtil.printLog(TAG, "provisionStatuLiveData msg:$msg")
                // Both provisioning success and a common success code lead to app key binding;
                // other codes except failure are only logged.
                if (msg == MeshConstants.ConnectState.PROVISION_SUCCESS.code || msg == MeshConstants.ConnectState.COMMON_SUCCESS.code) {
                    meshModel?.bindAppkey(mUUID?:"",mKey?:"")
                }else if (msg == MeshConstants.ConnectState.PROVISION_FAILED.code) {
                    ToastUtils.showSingleToast(R.string.deviceadd_bind_failed)
                }
            })

        meshModel?.bindKeyResult?.observe(this, Observer<Int?>{msg->
            if (msg == MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code) {
                // Non-combo products bind to the cloud right away with the last argument true;
                // combo products wait 500 ms and then set up Wi-Fi, and cloud binding follows in
                // the bindWifiSuccess observer.
                if (!mxProduct.isComboMesh()){
                    meshModel?.bindDeviceToCloud(this, mUUID?:"", mKey?:"",mLocation,IoTCredentialManageImpl.getInstance(application).ioTIdentity, true)
                }else Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        // Without a wifiBean, or with needSetWifi not true, nothing further is
                        // triggered on the combo path here.
                        wifiBean?.let {
                            isComboSetWifi = true
                            if (it.needSetWifi == true) meshModel?.setWifi(mUUID,it)
                        }
                    }

            }
        })
        meshModel?.bindCloudResult?.observe(this, Observer<Int?>{
            // Only a result of exactly 200 counts as success; any other value ends the chain
            // silently.
            if (it==200) bindSuccess()
        })
        meshModel?.bindWifiSuccess?.observe(this, Observer<Boolean?>{
            if (it == true) {
                // Combo products reach cloud binding only after Wi-Fi succeeds, and this time the
                // last argument is false.
                if (mxProduct.isComboMesh()) meshModel?.bindDeviceToCloud(this, mUUID?:"", mKey?:"",mLocation, IoTCredentialManageImpl.getInstance(application).ioTIdentity,false)
                else bindSuccess()
            }else{//绑定wifi失败
                // On Wi-Fi failure a combo device's provisioned node is removed from the SDK so it
                // is not left half-added.
                if (mxProduct.isComboMesh()) {
                    mUUID?.let { MeshSDK.removeProvisionedNode(it) }
                }
            }
        })
    }

    fun retryConn() {
        showConfirmDialog()
    }

    /**
     * Confirming does not retry in place; it finishes the activity, which also runs
     * clearProvisionData.
     */
    private fun showConfirmDialog() {
        MxAlertDialog.Builder(this).setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(getString(R.string.deviceadd_retry_tips))
            .setNegativeButton(getString(R.string.component_cancel)
            ) { dialog -> dialog.dismiss() }
            .setPositiveButton(getString(R.string.component_ok)
            ) { dialog ->
                dialog.dismiss()
                finish()
            }.create().show()
    }


    /**
     * Marks provisioning done, so the later finish does not disconnect a second time, then uploads
     * the mesh configuration and refreshes the home screen.
     */
    private fun bindSuccess() {
        ToastUtils.showSingleToast(getString(R.string.device_batch_added_successfully))
        isProvisioning = false
        uploadMeshConfig()
        // A fresh lookup shadows the field; for product_type 4 the SDK is disconnected first, and
        // the refresh event and activity clearing run 200 ms later in a coroutine.
        var mxProduct = ProductConfig.getMxProductByProductKey(mProductKey)
        if (mxProduct!=null && mxProduct.product_type==4){
            MeshSDK.disConnect()
            GlobalScope.async {
                delay(200)
                EventBus.getDefault().post(UserHomeDataRefreshEvent())
                BaseApplication.clearActivity("MainAty")
            }
        }else {
            EventBus.getDefault().post(UserHomeDataRefreshEvent())
            BaseApplication.clearActivity("MainAty")
        }

    }

    /**
     * Exports the mesh network as a string and uploads it under "mesh_rule" on the IO scheduler;
     * the result is only logged, so a failed upload does not change the flow.
     */
    protected fun uploadMeshConfig() {
        MeshSDK.exportMeshNetwork(AApplication.getInstance(), object:StringCallback(){
            override fun onResultMsg(msg: String) {
                LogUtil.d(TAG,"===>配网成功，准备上传mesh json-->$msg")
                HttpHelper.getService()?.uploadMeshJson(mutableMapOf("mesh_rule" to msg))?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : BaseObserver<MXBaseBean<MeshJson>>() {
                        override fun onFinish(t: MXBaseBean<MeshJson>) {
                            Log.d(TAG,"===>-mesh-json上传结果-->${t.code==0}")
                        }
                    })
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the scan request is handled, and the fragment is added
        // only when both uuid and key are non-empty.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_MESH ) {
            data ?: return
            mUUID = data.getStringExtra("uuid")
            mKey = data.getStringExtra("key")
            if (mUUID!=null && mUUID!!.length>0 && mKey!=null && mKey!!.length>0) {
                val fragment = MeshProvisionFragment()
                wifiBean?.needSetWifi?.let {
                    val  bundle = Bundle()
                    bundle.putBoolean("needSetWifi",it)
                    fragment.arguments = bundle
                }
                addFragment(fragment, true)
            }
        }
    }

    /**
     * Leaving provisioning asks for confirmation. With two entries (guide and provisioning),
     * confirming pops back to the guide; with one entry (opened directly with uuid and key), it
     * finishes.
     */
    override fun onBackPressed() {
        val sum = supportFragmentManager.backStackEntryCount
        if (sum<=0) {
            finish(); return
        }
        val isPorvision = supportFragmentManager.getBackStackEntryAt(sum - 1).name==MeshProvisionFragment::class.java.simpleName
        if (isPorvision) {
            MxAlertDialog.Builder(this).setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getString(R.string.whether_confirm))
                .setNegativeButton(getString(R.string.component_cancel)
                ) { dialog -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.component_ok)
                ) { dialog ->
                    dialog.dismiss()
                    if (sum > 1) supportFragmentManager.popBackStack()
                    else finish()
                }.create().show()
        }else finish()
    }

    /**
     * Overriding finish means every exit path, including the dialogs and the back button, runs the
     * cleanup below.
     */
    override fun finish() {
        super.finish()
        clearProvisionData()
    }

    /**
     * Location updates end when the activity stops, and mLocation keeps its last value for later
     * cloud binding.
     */
    override fun onStop() {
        mLocationUtil.cancleLocation()
        mLocationListener = null
        super.onStop()
    }

    /**
     * Stops scanning, detaches three of the step observers and resets the model; the connection is
     * dropped only if bindSuccess was never reached.
     */
    private fun clearProvisionData(){
        MeshSDK.stopScan()
        meshModel?.bindCloudResult?.removeObservers(this)
        meshModel?.bindKeyResult?.removeObservers(this)
        meshModel?.provisionStatuLiveData?.removeObservers(this)
        meshModel?.reset()
        if (isProvisioning) MeshSDK.disConnect()
        System.gc()
    }
}
