/*
 * Runs mesh device discovery and fetches the mesh network key for the current home, sitting
 * between a view and a scan model. The view and activity are held only weakly, so each forward to
 * the view does nothing once the view is gone. Call attachView first; until then, the init and
 * scan forwards have no effect. Scan results and failure codes go to the view, while the network
 * key is published through LiveData.
 */
package com.belderix.bta.module.mesh.presenter

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.belderix.bta.module.mesh.model.MeshDeviceFindModelImpl
import com.belderix.bta.module.mesh.view.MeshDeviceFindView

import java.lang.ref.WeakReference

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference

import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.IntCallback

class MeshDeviceFindPresenter(activity: Activity) {
    private val TAG = "MeshDeviceFindPresenter"
    /**
     * Stays null until attachView runs, and its referent can be cleared at any time.
     */
    private var iDeviceFindView: WeakReference<MeshDeviceFindView>? = null
    private var model: MeshDeviceFindModelImpl? = null
    private val activity: WeakReference<Activity>
    /**
     * Updated only by a finished getNetworkKey request; observers receive each posted key.
     */
    public var mNetKeyLiveData = MutableLiveData<GetMeshNetKey>()
    private var mProductkey:String? = null
    init {
        model = MeshDeviceFindModelImpl()
        this.activity = WeakReference(activity)
    }
    fun filter(productkey:String?){
        mProductkey = productkey
    }

    fun attachView(view: MeshDeviceFindView) {
        iDeviceFindView = WeakReference(view)
    }

    fun initView() {
        if (iDeviceFindView != null) {
            iDeviceFindView!!.get()?.initView()
        }
    }

    fun initAdapter() {
        if (iDeviceFindView != null) {
            iDeviceFindView!!.get()?.initAdapter()
        }
    }

    fun initData() {
        // Also checks get() here, because a set reference can still have lost its view.
        if (iDeviceFindView != null && iDeviceFindView!!.get() != null) {
            iDeviceFindView!!.get()!!.initData()
        }
    }

    //启动扫描*********************************************
    fun onStartDeviceScan() {
        if (model != null) {
            // The first callback receives the list of found devices, and the second receives a
            // failure code.
            model!!.onStartScan(object : ArrayMapCallback {
                override fun onResult(arr: java.util.ArrayList<java.util.HashMap<String, Any>>) {
                    // Logs each device's uuid and mac, then passes the whole list to the view in
                    // one call.
                    for (i in 0 until arr.size) {
                        val resultMap = arr[i]
                        Log.e(TAG,"uuid:${resultMap["uuid"]},mac:${resultMap["mac"]}")
                    }
                    iDeviceFindView?.get()?.onDeviceFindSuccess(arr)
                }

            }, object : IntCallback {
                override fun onResultMsg(code: Int) {
                    iDeviceFindView?.get()?.onDeviceFindFailed(code)
                }
            })
        }
    }
    //停止扫描*********************************************
    fun onStopDeviceScan() {
        if (model != null) {
            model!!.stopScan()
        }
    }
    //获取networkKey********************************************************
    fun getNetworkKey(){
        // If getService returns null, no request is made and the LiveData is left unchanged.
        val observable =
            HttpHelper.getService()?.getMeshNetwork(MXPreference.getCurrentHomeId())
        // ioToMain runs the request in the background and delivers its result on the main thread.
        observable?.compose(SchedulerUtils.ioToMain())?.subscribeWith(object :
            BaseObserver<MXBaseBean<GetMeshNetKey>>() {
            override fun onFinish(t: MXBaseBean<GetMeshNetKey>) {
                super.onFinish(t)
                mNetKeyLiveData.postValue(t.data)
            }
        })
    }
}
