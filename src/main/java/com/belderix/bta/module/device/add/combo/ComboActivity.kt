/*
 * Finishes adding a combo device after mesh provisioning, reacting to results that meshModel
 * publishes through LiveData and to a Wi-Fi step result that arrives as an EventBus event. The
 * steps run in order: a successful provision binds the AppKey, a bound AppKey starts a Wi-Fi
 * status query, a skipped or successful Wi-Fi step binds the device to the cloud, and a 200 cloud
 * result ends the flow. Each step uses the mUUID and mKey held by the base activity.
 */
package com.belderix.bta.module.device.add.combo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.bean.ComboSetWifiEvent
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.module.device.add.combo.wifi.WifiComboVM
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity
import com.belderix.bta.page.device.add.R

import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

class ComboActivity : MeshProvisionActivity() {

    val mVM: ComboVM by lazy {
        ViewModelProviders.of(this).get(ComboVM::class.java)
    }

    private val mWifiComboVM: WifiComboVM by lazy {
        ViewModelProviders.of(this).get(WifiComboVM::class.java)
    }

    /**
     * POSTING runs this on the poster's thread, which is why the cloud bind hops to the UI thread;
     * EventBus only lets POSTING handlers cancel delivery, so later subscribers don't get the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun setWifiEvent(b: ComboSetWifiEvent) {
        if (b.isSkip || b.bindSuccess) {
            runOnUiThread { bindDeviceToCloud() }
        }
        EventBus.getDefault().cancelEventDelivery(b)
    }

    override fun initLiveData() {
        meshModel?.provisionStatuLiveData?.observe(this, Observer { msg ->
            CommonUtil.printLog(
                TAG,
                "provisionStatuLiveData msg:$msg"
            )
            when (msg) {
                MeshConstants.ConnectState.PROVISION_SUCCESS.code -> {
                    // The result of this bind arrives on bindKeyResult below.
                    meshModel?.bindAppkey(mUUID ?: "", mKey ?: "")
                }
                MeshConstants.ConnectState.PROVISION_FAILED.code -> {
                    ToastUtils.showSingleToast(R.string.deviceadd_bind_failed)
                }
                else -> {
                }
            }
        })


        meshModel?.bindKeyResult?.observe(
            this,
            Observer<Int?> {
                // Only AppKey success moves on; other codes don't start the Wi-Fi step.
                when (it) {
                    // 绑定AppKey 成功之后
                    MeshConstants.ConnectState.BIND_APP_KEY_SUCCESS.code -> {
                        // 获取 Wifi 状态
                        mWifiComboVM.getWifiStatus(mUUID)
                    }

                }
            }
        )

        meshModel?.bindCloudResult?.observe(this, Observer {
            when (it) {
                // Only 200 is handled; other cloud results do nothing here.
                200 -> {
                    val ex =
                        getString(R.string.device_batch_added_successfully)
                    ToastUtils.showSingleToast(ex)

                    // For mType 1, one more mesh message goes to the device; the reply is ignored,
                    // so the flow doesn't wait for it.
                    if (mType == 1){
                        LogUtil.d(TAG, "reset device")
                        mUUID?.let {
                            MeshSDK.sendMeshMessage(it, 0,"11", listOf(
                                Pair("0006", "00000000")
                            ), object : MapCallback() {
                                override fun onResult(hashMap: HashMap<String, Any>) {
                                    // 此处可以根据返回来判断
                                }
                            })
                        }
                    }

                    EventBus.getDefault().post(UserHomeDataRefreshEvent())
                    // Provisioning is marked finished, then the mesh config is uploaded and the
                    // activity registered as "MainAty" is cleared.
                    isProvisioning = false
                    uploadMeshConfig()
                    BaseApplication.clearActivity("MainAty")

                }
            }
        })
    }


    private fun bindDeviceToCloud() {

        meshModel?.bindDeviceToCloud(
            this,
            mUUID ?: "",
            mKey ?: "",
            mLocation,
            IoTCredentialManageImpl.getInstance(application).ioTIdentity,
            true
        )
    }
}
