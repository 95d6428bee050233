/*
 * Runs a device-adding screen. It binds the views, wires four list adapters and registers LiveData
 * observers, then asks PermissionVM to listen for Bluetooth and Wi-Fi changes and to check
 * permissions. A permission-status emission either requests location or shows a settings dialog,
 * and it also stops scanning. A canSearchDevice emission starts BLE and mesh scans and loads the
 * supported-device catalogue through AddDeviceVM. Those results come back through the observers
 * into the adapters for nearby devices, products, models per product, and search hits.
 */
package com.belderix.bta.module.device.add.cooking

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.belderix.bta.BaseActivity
import com.belderix.bta.module.device.add.AddDeviceVM
import com.belderix.bta.module.device.add.PermissionVM
import com.belderix.bta.module.device.add.cooking.adpater.FindDeviceAdapter
import com.belderix.bta.module.device.add.cooking.adpater.SupportModelAdapter
import com.belderix.bta.module.device.add.cooking.adpater.SupportProductAdapter
import com.belderix.bta.module.device.add.cooking.adpater.SupportSearchAdapter
import com.belderix.bta.module.device.add.cooking.nothing.DeviceSearchNotingAty
import com.belderix.bta.page.device.add.R

import com.aliyun.iot.aep.component.router.Router
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import belderix.sdk.ilop.belderix_component.exts.onClick

class DeviceSupportAty : BaseActivity() {
    /**
     * Both ViewModels are created lazily through ViewModelProvider with this activity as owner, so
     * they keep their state across configuration changes.
     */
    private val mViewModel: AddDeviceVM by lazy {
        ViewModelProvider(this).get(
            AddDeviceVM::class.java
        )
    }
    private val mPermissionVM: PermissionVM by lazy {
        ViewModelProvider(this).get(
            PermissionVM::class.java
        )
    }
    private lateinit var ivSearch: ImageView
    private lateinit var ivScanQrCode: ImageView
    private lateinit var rvSearch: RecyclerView
    private lateinit var etSearch: EditText
    private lateinit var rvProduct: RecyclerView
    private lateinit var rvModel: RecyclerView
    private lateinit var rvDeviceNear: RecyclerView
    private lateinit var groupDevice: Group
    private lateinit var groupEmpty: Group
    private lateinit var tvSearchLong: TextView
    /**
     * Assigned in animatorRotation and cancelled in onDestroy; it stays null until initView runs.
     */
    var objectAnimator: ObjectAnimator?=null
    private lateinit var adapterProduct: SupportProductAdapter
    private lateinit var adapterModel: SupportModelAdapter
    private lateinit var adapterFind: FindDeviceAdapter
    private lateinit var adapterSearch: SupportSearchAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_device)
        initAppBar(true)
        initView()
        // Observers are registered before the two PermissionVM calls below, so the statuses those
        // calls produce reach them.
        initObserver()
        mPermissionVM.addBreezeOrWifiListener()
        mPermissionVM.permissionGranted()
    }

    override fun onResume() {
        super.onResume()

    }

    private fun initView() {
        tvSearchLong = findViewById(R.id.tv_search_long)
        ivSearch = findViewById(R.id.iv_search)
        ivScanQrCode = findViewById(R.id.iv_scan)
        // Must run after ivSearch is assigned, because the animator targets that view.
        animatorRotation()
        rvSearch = findViewById(R.id.rv_search)
        etSearch = findViewById(R.id.et_search)
        groupDevice = findViewById(R.id.group_device)
        groupEmpty = findViewById(R.id.group_empty)
        rvProduct = findViewById(R.id.rv_product)
        rvModel = findViewById(R.id.rv_model)
        rvDeviceNear = findViewById(R.id.rv_device)
        findViewById<ImageView>(R.id.iv_back).onClick {
            finish()
        }
        // A product click looks up its model list in supportDeviceMap, and a missing key leaves
        // the model list unchanged. adapterModel is assigned a few lines later, but this lambda
        // only runs on a click, after initView has finished.
        adapterProduct = SupportProductAdapter(mViewModel.supportProduct) {
            val list = mViewModel.supportDeviceMap[it]
            if (list != null) {
                adapterModel.setData(list)
            }
        }
        tvSearchLong.setOnClickListener {
            startActivity(Intent(this@DeviceSupportAty, DeviceSearchNotingAty::class.java))
        }
        adapterModel = SupportModelAdapter {
            mViewModel.itemClickManual(this, it)
        }
        adapterFind = FindDeviceAdapter {
            // Nearby devices go through itemClickAuto as a map, while model and search clicks go
            // through itemClickManual.
            mViewModel.itemClickAuto(this, it.toMap())
        }
        adapterSearch = SupportSearchAdapter {
            mViewModel.itemClickManual(this, it)
        }
        ivScanQrCode.setOnClickListener {
            // The subscription disposes itself inside its own consumer once the first
            // camera-permission answer arrives.
            var disposable: Disposable? = null
            disposable = RxPermissions(this@DeviceSupportAty).request(
                Manifest.permission.CAMERA
            ).subscribe(
                Consumer { aBoolean: Boolean ->
                    if (aBoolean) {
                        // Only a granted camera permission opens the QR scanner; a denial just
                        // ends the subscription.
                        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/qr/code")
                    }
                    disposable?.dispose()
                }
            )
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, clearing included, sends the whole field text to searchDevice. The hits
            // return through supportDeviceDataSearchSuccess.
            override fun afterTextChanged(s: Editable?) {
                val search = etSearch.text.toString()
                mViewModel.searchDevice(search)
            }
        })

        rvProduct.adapter = adapterProduct
        rvModel.adapter = adapterModel
        rvDeviceNear.adapter = adapterFind
        rvSearch.adapter = adapterSearch

    }

    private fun initObserver() {
        mPermissionVM.permissionStatus.observe(this, Observer {
            // Statuses not listed here trigger no dialog, but scanning is stopped for every
            // status.
            when (it) {
                "hasNotLocationPermission" -> requestLocationPermission()
                "blueOff" -> mPermissionVM.showBleDialog(this)
                "locationOff" -> mPermissionVM.showLocationDialog(this)
                "wifiOff" -> mPermissionVM.showWifiDialog(this)
            }
            mViewModel.stopScanDevice(this)
        })
        // The emitted value is ignored: any emission starts both scans and the catalogue fetch.
        mPermissionVM.canSearchDevice.observe(this, Observer {
            this.mViewModel.startBleScanDevice(this)
            this.mViewModel.startMeshScanDevice()
            this.mViewModel.getSupportDeviceByBelderix()
        })
        mViewModel.mAutoScanStatus.observe(this, Observer {
            // A null or empty scan result shows the empty-state group instead of the device group.
            // The adapter still receives the list either way.
            if (mViewModel.mAutoScanBeanResult.isNullOrEmpty()) {
                groupEmpty.visibility = View.VISIBLE
                groupDevice.visibility = View.GONE
            } else {
                groupEmpty.visibility = View.GONE
                groupDevice.visibility = View.VISIBLE
            }
            adapterFind.setData(mViewModel.mAutoScanBeanResult)
        })
        mViewModel.supportDeviceDataSuccess.observe(this, Observer {
            // The product list is refreshed on both true and false. Only true preselects the
            // models of the first product.
            adapterProduct.notifyDataSetChanged()
            if (it) {
                val list = mViewModel.supportDeviceMap?.get(mViewModel.supportProduct[0])
                if (list != null) {
                    adapterModel.setData(list)
                }
            }
        })
        mViewModel.supportDeviceDataSearchSuccess.observe(this, Observer {
            // The search list is hidden whenever there are no hits, so the catalogue below shows
            // through.
            rvSearch.visibility = if (mViewModel.supportDeviceSearchList.isNullOrEmpty()) View.GONE else View.VISIBLE
            adapterSearch.setData(mViewModel.supportDeviceSearchList)
        })
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION)

    }

    /**
     * Only REQUEST_PERMISSION results are handled. Since a single permission is requested,
     * grantResults[0] is the fine-location answer. A denial leads to no further action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (REQUEST_PERMISSION == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionVM.requestLocation()
                // Re-running the permission check after a grant can then lead to a canSearchDevice
                // emission and start scanning.
                mPermissionVM.permissionGranted()
            }
        }

    }

    /**
     * Spins the search icon one full turn every 2000 ms at constant speed, restarting from 0°
     * indefinitely until it is cancelled.
     */
    fun animatorRotation() {
        objectAnimator = ObjectAnimator.ofFloat(ivSearch, "rotation", 0f, 360f)
        objectAnimator!!.interpolator = LinearInterpolator()
        objectAnimator!!.duration = 2000
        objectAnimator!!.repeatCount = ValueAnimator.INFINITE
        objectAnimator!!.repeatMode = ValueAnimator.RESTART
        objectAnimator!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the scans started from the canSearchDevice observer and halts the endless
        // animator, so neither keeps running after the screen is gone.
        mViewModel.stopScanDevice(this)
        objectAnimator?.cancel()
    }
}
