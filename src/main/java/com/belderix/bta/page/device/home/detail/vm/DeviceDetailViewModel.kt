/*
 * Backs a device detail screen: each fetch method calls a cloud API or the mesh SDK and publishes
 * its parsed result through its own LiveData, which the UI observes. Renaming runs a dialog, a
 * cloud rename and a second server update, then refreshes device info and posts a room update
 * event. Unbinding is a chain in which each step starts only after the previous one succeeds: a
 * cloud unbind, a server unbind, and for owned mesh nodes a node reset, local removal, and export
 * and upload of the mesh network JSON. Results use postValue because callbacks may arrive on
 * background threads.
 */
package com.belderix.bta.page.device.home.detail.vm

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.aliyun.alink.linksdk.tools.AError
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.link.ui.component.LinkToast
import com.belderix.bta.ILog
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.network.BaseApiClient
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.ota.OTAData
import com.belderix.bta.page.device.bean.ota.OTADeviceInfo
import com.belderix.bta.page.device.bean.request.RenameDeviceRequest
import com.belderix.bta.page.device.bean.request.SubDeviceUnBindRequest
import com.belderix.bta.page.device.bean.request.UnbindDeviceRequest
import com.belderix.bta.page.device.bean.response.UnbindDeviceResponse
import com.belderix.bta.page.device.module.base.IPresenterListener
import com.belderix.bta.page.device.module.base.PresenterRequest
import com.belderix.bta.page.device.module.base.PresenterResponse
import com.belderix.bta.page.device.utils.CloudUtils
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.UserHomeCachHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersionWrapper
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.LogUtil

class DeviceDetailViewModel(application: Application) : AndroidViewModel(application) {

    internal val TAG = "DeviceDetailViewModel"
    /**
     * Set only by a successful fetchDeviceInfo; a failed request or a parse exception posts
     * nothing, so observers keep the previous value.
     */
    val deviceInfo = MutableLiveData<DeviceData?>()
    val otaInfo = MutableLiveData<OTAData?>()
    /**
     * Holds the display version name built from the mesh device's attribute map; it is posted only
     * when the checked attribute is present and non-empty.
     */
    val otaVersion = MutableLiveData<String>()
    /**
     * Receives null both when the request fails and when parsing throws, so observers must treat
     * null as "no update info".
     */
    val otaUpdateInfo = MutableLiveData<OTADeviceInfo?>()
    /**
     * The wrapper's code is 0 on success; on failure it carries the callback's error code and
     * whatever data came with it.
     */
    val otaUpdateInfoNew = MutableLiveData<OTANewVersionWrapper>()
    /**
     * Final outcome of the unbind chain: null means the unbind finished, and a non-null string is
     * a message to show the user.
     */
    val unbindState = MutableLiveData<String?>()

    /**
     * Re-serializes the returned JSON object to text and parses that into DeviceData; any
     * exception is printed and swallowed.
     */
    fun fetchDeviceInfo(iotId: String) {
        val params: MutableMap<String, Any?> = HashMap()
        params["iotId"] = iotId
        BaseApiClient.send("/uc/getByAccountAndDev", "1.0.2", params, object: ApiDataCallBack<com.alibaba.fastjson.JSONObject?>() {
            override fun onSuccess(data: com.alibaba.fastjson.JSONObject?) {
                try {
                    Log.i("cxk", "fetchDeviceInfo onSuccess: " + data)
                    val deviceData = JSON.parseObject(data?.toJSONString(), DeviceData::class.java)
                    deviceInfo.postValue(deviceData)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(code: Int, msg: String) {
                Log.i("cxk", "fetchDeviceInfo onFail: $code, $msg")
            }
        })
    }

    /**
     * Posts exactly once per response: the parsed OTADeviceInfo, or null when parsing throws or
     * the request fails.
     */
    fun fetchOTAUpdate(iotId: String) {
        val params = JSONObject()
        params["iotId"] = iotId
        BaseApiClient.send("/thing/ota/info/progress/getByUser", "1.0.2", params, object: ApiDataCallBack<com.alibaba.fastjson.JSONObject?>() {
            override fun onSuccess(data: com.alibaba.fastjson.JSONObject?) {
                var res: OTADeviceInfo? = null
                try {
                    Log.i("cxk", "fetchOTAUpdate onSuccess: " + data)
                    res = JSON.parseObject(data?.toJSONString(), OTADeviceInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Kept outside the try block so that a parse failure still posts, with res left at
                // null.
                otaUpdateInfo.postValue(res)
            }

            override fun onFail(code: Int, msg: String) {
                Log.i("cxk", "fetchOTAUpdate onFail: $code, $msg")
                otaUpdateInfo.postValue(null)
            }
        })
    }

    /**
     * Wraps both outcomes in OTANewVersionWrapper so one observer can tell success (code 0) from
     * failure without a second LiveData.
     */
    fun fetchOTAUpdateNew(iotId: String) {
        MXIlopHelper.getOTANewVersionInfo(iotId, object : FailWithDataCallback<OTANewVersion> {
            override fun onSuccess(data: OTANewVersion) {
                Log.i(TAG, "fetchOTAUpdateNew success, data: ${data.toString()}")
                val wrapper = OTANewVersionWrapper(0, data)
                otaUpdateInfoNew.postValue(wrapper)
            }

            override fun onFail(code: Int, msg: String?, data: OTANewVersion?) {
                Log.i(TAG, "fetchOTAUpdateNew failed, code: $code, msg: $msg ")
                val wrapper = OTANewVersionWrapper(code, data)
                otaUpdateInfoNew.postValue(wrapper)
            }

            // This failure variant carries no data and posts nothing; only the variant with data
            // updates otaUpdateInfoNew.
            override fun onFail(code: Int, msg: String?) {
            }

        })
    }

    fun fetchOTACurrentVersion(uuid: String) {
        // The SDK hands back a map keyed by attribute type; a missing key or empty value returns
        // early without posting, so otaVersion keeps its old value.
        MeshSDK.getDeviceVersion(uuid) {

            Log.d(TAG, "fetchOTAInfoNew->$it")
            if (!it.containsKey("0005")) {
                Log.e(TAG, "fetchOTAInfoNew--> attrType is empty")
                return@getDeviceVersion
            }

            if (TextUtils.isEmpty(it["0005"].toString())) {
                Log.e(TAG, "fetchOTAInfoNew--> version is empty")
                return@getDeviceVersion
            }
            // The raw version text from the device is turned into a display name by the SDK before
            // it is posted.
            val mdsVersion = MeshSDK.generateVersionName(it["0005"].toString())
            otaVersion.postValue(mdsVersion)

        }
    }

    fun fetchOTAInfo(iotId: String) {
        val params = JSONObject()
        params["iotId"] = iotId
        // Unlike the other fetches, this one parses with JsonUtil; on failure or a parse exception
        // otaInfo is not updated.
        BaseApiClient.send("/thing/info/get", "1.0.2", params, object: ApiDataCallBack<com.alibaba.fastjson.JSONObject?>() {
            override fun onSuccess(data: com.alibaba.fastjson.JSONObject?) {
                try {
                    Log.i("cxk", "fetchOTAInfo onSuccess: " + data)
                    val otaData = JsonUtil.fromJson(data?.toJSONString(), OTAData::class.java)
                    otaInfo.postValue(otaData)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFail(code: Int, msg: String) {
                Log.i("cxk", "fetchOTAInfo onFail: $code, $msg")
            }
        })
    }

    fun modifyNickName(context: Context, iotId: String, oldNickName: String) {
        // Shows an input dialog prefilled with the old nickname and limited to 15 characters; only
        // a non-blank trimmed name reaches modify.
        MxAlertDialog.Builder(context)
            .setType(1)
            .setTitle(context.resources.getString(R.string.home_remrk_name))
            .setInputHint("")
            .setInput(oldNickName)
            .setInputMaxLength(15)
            .setPositiveButton(
                context.getString(R.string.home_save),
                object : MxAlertDialog.OnClickListener {
                    override fun onClick(dialog: MxAlertDialog) {
                        val inputStr = dialog.inputText
                        // The predicate strips every leading and trailing character up to and
                        // including a space, so "  Lamp\t" becomes "Lamp".
                        var newName = inputStr.trim { it <= ' ' }
                        // The dialog closes before validation, so blank input also closes it; the
                        // user must reopen it to try again.
                        dialog.dismiss()
                        if (context != null && TextUtils.isEmpty(newName)) {
                            LinkToast.makeText(context, R.string.home_input_is_empty)
                                .setGravity(Gravity.CENTER).show()
                            return
                        }
                        newName?.let { modify(iotId, it) }
                    }
                })
            .setNegativeButton(context.getString(R.string.home_cancel),
                object : MxAlertDialog.OnClickListener {
                    override fun onClick(dialog: MxAlertDialog) {
                        dialog?.dismiss()
                    }
                }).create().show()
    }

    /**
     * Renames in two places: first through CloudUtils, then, only on success, on the server
     * through HttpHelper. Device info is refetched and the event posted only after both succeed.
     */
    private fun modify(iotId: String, newNickName : String) {
        val request = RenameDeviceRequest()
        request.iotId = iotId
        request.nickName = newNickName
        CloudUtils.renameDevice(request, object: IPresenterListener<PresenterRequest, PresenterResponse<*>> {
            override fun onSuccess(request: PresenterRequest, result: PresenterResponse<*>) {
                val p=HashMap<String,String>()
                p["iotid"]= iotId
                p["nickname"]= newNickName
                // Subscribed on the io scheduler with no observeOn, so the success lambda, the
                // refetch and the EventBus post all run on an io thread.
                HttpHelper.service!!.updateDeviceName(p)
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        fetchDeviceInfo(iotId)
                        val event = RoomUpdateEvent()
                        event.type = RoomUpdateEvent.TYPE.DEVICE_UPDATE
                        EventBus.getDefault().post(event)
                    }, {
                        // By this point the cloud rename has already succeeded; this second
                        // failure is only logged and not reported to the user.
                        Log.e(TAG, "updateDeviceName failed", it)
                    })

            }

            override fun onFail(request: PresenterRequest, error: AError) {
                // Code 513 is replaced by the localized network-exception text; any other code
                // shows the error message as returned.
                if (error.code == 513) {
                    ToastUtils.showToast(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                } else {
                    ToastUtils.showToast(error.msg)
                }
            }
        })
    }

    /**
     * Starts the unbind chain. A failure in this first cloud step only shows a toast and leaves
     * unbindState untouched; later steps report through unbindState.
     */
    fun unbindDevice(categoryId : Int,deviceData: DeviceData){
        // The sub-device unbind is used only when categoryId is not 140101 and owned is 1. It
        // identifies the device by home, productKey and name instead of iotId. Every other case,
        // including every device with owned other than 1, unbinds by iotId. Both paths go on to
        // unBindDeviceFromBelderixCloud only on success.
        if (categoryId != 140101 && deviceData.owned == 1) {
            ILog.d(TAG, "SubDeviceUnBindRequest")
            val request = SubDeviceUnBindRequest()
            // Both unbind forms are scoped to the home the user has currently selected, read from
            // the cached home helper.
            request.homeId = UserHomeCachHelper.userSelectHomeId()
            request.productKey = deviceData.productKey
            // 优先使用name，为空时使用deviceName
            val subDeviceName = deviceData.name
            request.deviceName = if (TextUtils.isEmpty(subDeviceName)) deviceData.deviceName else subDeviceName

            Log.d(TAG, "===>-mesh-json准备去飞燕删除设备")
            CloudUtils.subUnbindDevice(request, object: IPresenterListener<SubDeviceUnBindRequest, UnbindDeviceResponse> {
                override fun onSuccess(
                    request: SubDeviceUnBindRequest,
                    result: UnbindDeviceResponse
                ) {
                    Log.d(TAG, "===>-mesh-json飞燕设备删除成功")
                    //从云端解绑设备
                    unBindDeviceFromBelderixCloud(deviceData)
                }

                override fun onFail(request: SubDeviceUnBindRequest, error: AError) {
                    if (error.code == 513) {
                        ToastUtils.showToast(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                    } else {
                        ToastUtils.showToast(error.msg)
                    }
                }
            })
        } else {
            ILog.d(TAG, "UnbindDeviceRequest")
            val request = UnbindDeviceRequest()
            request.iotId = deviceData?.iotId
            // Same selected-home scope as the sub-device form, so both paths unbind from the home
            // on screen.
            request.homeId = UserHomeCachHelper.userSelectHomeId()
            CloudUtils.unbindDevice(request, object: IPresenterListener<UnbindDeviceRequest, UnbindDeviceResponse> {
                override fun onSuccess(
                    request: UnbindDeviceRequest,
                    result: UnbindDeviceResponse
                ) {
                    unBindDeviceFromBelderixCloud(deviceData)
                }

                override fun onFail(request: UnbindDeviceRequest, error: AError) {
                    if (error.code == 513) {
                        ToastUtils.showToast(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                    } else {
                        ToastUtils.showToast(error.msg)
                    }
                }
            })
        }
    }

    /**
     * 从云端解绑设备
     * @param deviceData
     */
    private fun unBindDeviceFromBelderixCloud(deviceData: DeviceData){
        // A device with owned other than 1 is unbound as a shared device, using a one-element
        // iotid list, and its outcome is final with no mesh cleanup. Owned devices go through the
        // owner unbind and then mesh removal.
        if (1 != deviceData.owned) {
            val params: MutableMap<String, Any> = HashMap()
            val iotIds: MutableList<String> =
                java.util.ArrayList()
            iotIds.add(deviceData.iotId)
            params["iotid_list"] = iotIds
            HttpHelper.service!!.unbindSharedDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<MXBaseBean<MXEmptyBean>> {
                    @Throws(Exception::class)
                    override fun accept(bean: MXBaseBean<MXEmptyBean>) {
                        Log.d(TAG, "===>-mesh-json云端分享解绑结果:" + bean.message)
                        // A non-zero server code posts the server's message as the error; code 0
                        // posts null to mark success.
                        if (bean.code != 0) {
                            unbindState.postValue(bean.message)
                            return
                        }
                        unbindState.postValue(null)
                    }
                }, Consumer<Throwable> {
                    Log.e(TAG, "unbindSharedDevice failed", it)
                    unbindState.postValue(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                })
        } else {
            val p = HashMap<String, String>()
            p["iotid"] = deviceData.iotId
            // No observeOn here, so deleteDeviceFormMesh and its SDK calls start from an io
            // thread.
            HttpHelper.service!!.unbindDevice(p)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Mesh cleanup runs only when the server answers with code 0; any other code
                    // ends the chain at this point.
                    if (it.code != 0) {
                        return@subscribe
                    }
                    deleteDeviceFormMesh(deviceData)
                    Log.d(TAG, "===>-mesh-json云端解绑结果:" + it.message)
                }, {
                    Log.e(TAG, "unbindDevice failed", it)
                    // A transport error maps to the localized network-exception text, the same
                    // message used by the other unbind requests.
                    unbindState.postValue(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                })
        }

    }

    /**
     * 从mesh移除设备node信息
     */
    private fun deleteDeviceFormMesh(deviceData: DeviceData) {
        // Order matters here. The node is reset first (skipped for the "IRDetector" net type),
        // then removed from the local network. Only a confirmed removal leads to export and
        // upload. Both calls look up the UUID through iotId, so the mapping must still exist at
        // this point.
        // A device that is no mesh node (a Wi-Fi device) has nothing to remove from the mesh.
        if (MXPreference.getUUIDByIotId(deviceData.iotId).isEmpty()) {
            // The server unbind is already done at this point, so posting null reports a complete
            // unbind.
            unbindState.postValue(null)
            return
        }
        Log.d(TAG, "===>-mesh-json向设备发送清除mesh节点信息的操作")
        //先重置节点
        if ("IRDetector" != deviceData.netType) {
            // The reset is sent to the device node itself, before the node is dropped from the
            // local network model.
            MeshSDK.resetNode(MXPreference.getUUIDByIotId(deviceData.iotId))
        }
        Log.d(TAG, "===>-mesh-json准备从本地移除节点")
        //从本地移除节点
        MeshSDK.removeProvisionedNode(MXPreference.getUUIDByIotId(deviceData.iotId), object :
            ProvisionCallback {
            // The node list is not needed here; only the deletion outcome decides whether the
            // chain goes on.
            override fun onProvisionedNodes(nodes: ArrayList<ProvisionedMeshNode>) {}
            // An SDK error only logs; nothing further is posted from here.
            override fun onError(msg: CallbackMsg) {
                Log.d(TAG, "===>-mesh-json节点删除失败")
            }

            override fun onNodeDeleted(
                isDeleted: Boolean,
                node: ProvisionedMeshNode
            ) {
                // Only a confirmed deletion leads to export, so the uploaded network JSON no
                // longer contains this node.
                if (isDeleted) {
                    Log.d(TAG, "===>-mesh-json节点删除成功，准备导出json，去云端解绑设备,并更新到服务器")
                    updateDeviceNodeToServer(deviceData)
                } else {
                    Log.d(TAG, "===>-mesh-json节点删除失败")
                }
            }
        })
    }

    private fun updateDeviceNodeToServer(deviceData: DeviceData) {
        // Exports the whole local mesh network as a string, pairs it with the current home's net
        // key in MeshJson, and uploads its mesh_rule.
        MeshSDK.exportMeshNetwork(AApplication.getInstance(), object : StringCallback() {
            override fun onResultMsg(s: String) {
                val meshJson = MeshJson(MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId()), s)
                // The rule text is parsed as JSON here for the log output only; the upload sends
                // meshJson.mesh_rule as it is.
                LogUtil.d(TAG, "===>-mesh-json导出成功:" + JSONObject.parseObject(meshJson.mesh_rule).toString())
                val params: MutableMap<String, String> = HashMap()
                params["mesh_rule"] = meshJson.mesh_rule
                HttpHelper.service!!.uploadMeshJson(params)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(object : Consumer<MXBaseBean<MeshJson>> {
                        @Throws(Exception::class)
                        override fun accept(bean: MXBaseBean<MeshJson>) {
                            Log.d(TAG, "===>-mesh-json上传云端结果:" + bean.message)
                            // A non-zero code posts the server message and skips removing the
                            // iotId-to-UUID mapping, so it stays in place.
                            if (bean.code != 0) {
                                unbindState.postValue(bean.message)
                                return
                            }
                            unbindState.postValue(null)
                            //解除uuid和iotid的绑定
                            MXPreference.removeIotIdBindUUID(deviceData.iotId)
                        }
                    }, Consumer<Throwable> {
                        Log.e(TAG, "uploadMeshJson failed", it)
                        // An upload error reports the network-exception text; the node is already
                        // gone locally and the mapping is kept.
                        unbindState.postValue(AApplication.getInstance().resources.getString(R.string.thirdparty_network_exception))
                    })
            }
        })

    }

}
