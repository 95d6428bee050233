/*
 * Takes a mesh sub-device from provisioning through to cloud registration. startProvision clears
 * stale provisioning records and earlier cloud group entries for the uuid, creates the bind and
 * gateway helpers, and hands the Bluetooth device to MeshLinkManager. bindAppkey and
 * bindDeviceToCloud come next; the latter fetches the device quadruples and passes them to
 * BindDeviceHelper. When a bind result arrives, the iotId is stored, 200 and PROVISION_FINISH are
 * posted, and the device version is read and uploaded. Progress is shared through LiveData taken
 * from LinkState, and reset tears down that state and both helpers.
 */
package com.belderix.bta.module.mesh.model

import android.location.Location
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.data.local.WifiBean
import com.belderix.bta.page.device.add.R
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.lib_link.LinkState
import com.belderix.lib_link.MeshLinkManager
import com.belderix.lib_link.WifiLinkManager
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.ilop.BindDeviceHelper
import belderix.sdk.ilop.belderix_component.ilop.GatewayHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.ilop.bean.BindToIlopResult
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

/**
 *
 * Description :添加web_mesh子设备到云端管理
 */
class MeshProvisionModel : ViewModel() {

    internal val TAG = "MeshProvisionModel"

    /**
     * These LiveData references are read from LinkState once, when the model is built, so callers
     * observe the same objects LinkState posts to.
     */
    var bindKeyResult =  LinkState.bindKeyResult
    /**
     * Receives 200 once a cloud bind result arrives. After reset sets it to null, the safe-call
     * post is skipped.
     */
    var bindCloudResult :MutableLiveData<Int>? = MutableLiveData<Int>()
    var bindWifiSuccess = LinkState.bindWifiSuccess
    var provisionStatuLiveData = LinkState.provisionStatuLiveData
    var showNeedWifiDialog: MxAlertDialog? = null
    /**
     * iotId from the latest bind result. It stays empty until a result arrives, and reset does not
     * clear it.
     */
    var mIotId: String = ""

    /** 绑定设备超时计数 - 120s */
    private val TIMEOUT_SECONDS = 120

    /**
     * Removes any provisioned-node record stored under the upper-case, lower-case or given
     * spelling of the uuid. If the SDK finds no extended Bluetooth device for the uuid,
     * provisioning is not started and nothing is reported.
     */
    fun startProvision(uuid: String,networkKey:String) {
        MeshSDK.removeProvisionedNode(uuid.uppercase())
        MeshSDK.removeProvisionedNode(uuid.lowercase())
        MeshSDK.removeProvisionedNode(uuid)

        // 检查网关
        checkGroup(uuid)
        // 初始化组件
        BindDeviceHelper.create()
        GatewayHelper.create()
        CommonUtil.printLog(TAG,"startProvision uuid:"+uuid)

        MeshSDK.getExtendedBluetoothDevice(uuid)?.let {
            CommonUtil.printLog(TAG,"sMeshLinkManager.startProvision")
            MeshLinkManager.startProvision(it)
        }
    }

    /**
     * Searches every group of every product in DeviceDataCenter for a node with this exact uuid,
     * matching case-sensitively. The loops never stop early, so the last match wins. Nothing
     * happens when groupHashMap is null or no node matches.
     */
    private fun checkGroup(uuid: String) {
        /// 如果是二次配网 检查上次添加节点时是否是网关，是则删除网关，否则删除子设备
        var isDouble = false
        var oldNode: MxGroupNode? = null
        DeviceDataCenter.getInstance().groupHashMap?.forEach { (productId, groups) ->
            groups.forEach { group ->
                group.nodes.forEach { node ->
                    if (node.uuid == uuid) {
                        isDouble = true
                        oldNode = node
                        // Writes the group id into the cached node object itself, because the
                        // deletion calls below need it.
                        oldNode?.groupId = group.group_id
                    }
                }
            }
        }

        if (isDouble) {
            oldNode?.let {
                // A master node is deleted together with its whole group. Any other node is
                // removed only from its own group, and the rest of the group stays.
                if (it.is_master == 1) {
                    /// 删除网关
                    MXIlopHelper.delGroups(listOf(it.groupId!!),null)
                } else {
                    /// 删除子设备
                    MXIlopHelper.delGroupSlaveNode(it.groupId!!,it.iotid,null)
                }
            }
        }
    }

    /**
     * Serialises concurrent calls to this method on the same model instance.
     */
    @Synchronized
    fun bindAppkey(uuid: String, key: String) {
        MeshLinkManager.bindAppKey(uuid,key)
    }

    fun bindDeviceToCloud(owner: LifecycleOwner, uuid: String, key: String, location: Location?, identityId: String, isNeedRegisterGW: Boolean) {
        CommonUtil.printLog(TAG,"getDeviceQuadruples by uuid=:$uuid")
        // Once the quadruples arrive, the callback posts DEVICE_QUADRUPLE_RECEIVED and logs only
        // the map keys, not their values. It then makes this uuid the current node and registers
        // the result observer before starting the cloud bind.
        MeshSDK.getDeviceQuadruples(uuid, object : MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                    provisionStatuLiveData?.postValue(MeshConstants.ConnectState.DEVICE_QUADRUPLE_RECEIVED.code)

                    result.forEach { quadrupleKey, _ ->
                        CommonUtil.printLog(TAG,"quadruple key:$quadrupleKey")
                    }
                    MeshSDK.setCurrentNode(uuid)
                    // Each call adds a new observer tied to the owner's lifecycle. Null results
                    // are ignored.
                    BindDeviceHelper.mBindDeviceResult?.observe(owner, object : Observer< BindToIlopResult>{
                        override fun onChanged(data: BindToIlopResult?) {
                            data?.let {
                                MXPreference.setCurrentIotId(it.iotId)
                                Log.d(TAG,"===>-app-配完网设置uuid："+uuid)
                                mIotId = it.iotId
                                // Posts 200 first and then PROVISION_FINISH (10000) on the shared
                                // status LiveData. The version upload then runs separately and
                                // does not affect these values.
                                bindCloudResult?.postValue(200)
                                provisionStatuLiveData?.postValue(PROVISION_FINISH)


                                getDeviceVersion(mIotId)
                            }
                        }
                    })
                    // When no provisioned node is found, the address falls back to 0. It is passed
                    // as a decimal string, so unicast address 5 becomes "5".
                    var address = MeshHelper.getProvisionedNodeByUUID(uuid)?.unicastAddress
                    if (address == null) {
                        address = 0
                    }
                    BindDeviceHelper.bindDeviceToCloud(owner,key,uuid,address.toString(),result,location,identityId,isNeedRegisterGW)
                }
            })
    }

    /**
     * Does nothing when activity is null. The positive button, labelled 跳过, calls
     * onClickedEvent(true), and the negative button, labelled 设置, calls onClickedEvent(false);
     * both dismiss the dialog afterwards.
     */
    fun showSetWifiDialog(activity: FragmentActivity?, onClickedEvent: ((isSkip: Boolean) -> Unit)) {
        if (activity != null) {
            // Built once per activity and reused on later calls from it, so only the first such
            // call's onClickedEvent is invoked; it is released when that activity is destroyed.
            if (showNeedWifiDialog == null) {
                showNeedWifiDialog = MxAlertDialog.Builder(activity)
                        .setTitle("网络设置")
                        .setMessage("您未设置网络信息，是否设置？跳过后您可以在设备面板中再次设置网络连接信息")
                        .setCancelable(false)
                        .setPositiveButton("跳过", object :MxAlertDialog.OnClickListener{
                            override fun onClick(dialog: MxAlertDialog?) {
                                onClickedEvent.invoke(true)
                                dialog?.dismiss()
                            }

                        })
                        .setNegativeButton("设置", object :MxAlertDialog.OnClickListener{
                            override fun onClick(dialog: MxAlertDialog?) {
                                onClickedEvent.invoke(false)
                                dialog?.dismiss()
                            }

                        })
                        .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                        .create()
                // The dialog is captured here so the destroy observer dismisses exactly this
                // dialog. The field is cleared only while it still refers to this same dialog.
                val builtDialog = showNeedWifiDialog
                activity.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            source.lifecycle.removeObserver(this)
                            builtDialog?.dismiss()
                            if (showNeedWifiDialog === builtDialog) showNeedWifiDialog = null
                        }
                    }
                })
            }
            // Shows the dialog only when it is not already on screen, so repeated calls do not
            // stack copies.
            if (showNeedWifiDialog?.isShowing != true) {
                showNeedWifiDialog?.apply {
                    show()
                }
            }
        }
    }

    /**
     * Leaves mIotId and the cached dialog untouched. It also makes later bind results skip the 200
     * post, because bindCloudResult is now null.
     */
    fun reset() {
        bindCloudResult = null
        LinkState.resetAll()
        BindDeviceHelper.onDestroy()
        GatewayHelper.onDestroy()
    }

    /**
     * Does nothing when mUUID is null. Otherwise it sends the bean's ssid and password to the
     * device through WifiLinkManager.
     */
    fun setWifi(mUUID: String?, mBean: WifiBean) {
        mUUID?.let {
            WifiLinkManager.linkWifi(mUUID, mBean.ssid, mBean.password)
        }
    }
    /**
     * Maps iotId back to its uuid and reads the device version. The result is used only when key
     * "0005" is present and its string form is not empty; that value goes through
     * generateVersionName and is then uploaded.
     */
    internal fun getDeviceVersion(iotId: String) {
        MeshSDK.getDeviceVersion(MXPreference.getUUIDByIotId(iotId), object : MapCallback() {
            override fun onResult(data: HashMap<String, Any>) {
                Log.d(TAG, "getDeviceVersion->$data")
                if (!data.containsKey("0005")) {
                    Log.e(TAG, "getDeviceVersion--> attrType is empty")
                    return
                }
                if (TextUtils.isEmpty(data["0005"].toString())) {
                    Log.e(TAG, "fetchOTAInfoNew--> version is empty")
                    return
                }
                val version = MeshSDK.generateVersionName(data["0005"].toString())
                updateOtaVersion(iotId, version)
            }

        })
    }
    /**
     * The upload result is only logged. A failure is neither retried nor reported to any LiveData.
     */
    private fun updateOtaVersion(iotId: String, otaVersion: String) {
        MXIlopHelper.updateOTAVersion(iotId, otaVersion, object : ApiDataCallBack<Int>() {
            override fun onSuccess(data: Int) {
                LogUtil.i(TAG, "updateOtaVersion success")
            }

            override fun onFail(code: Int, message: String) {
                LogUtil.e(TAG, "updateOtaVersion failed, code: $code, message: $message")
            }
        })
    }

}
