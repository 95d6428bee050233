/*
 * Drives a mesh device group screen: it lists home devices of one category, gets a free group
 * address from the cloud, saves, updates, fetches and deletes groups, and writes group membership
 * to mesh nodes. Cloud results go to groupResult as a map with "code" (0 on success), "type" (a
 * GROUP_HANDLE_TYPE constant) and then "data" or "msg". Mesh membership is sent one node at a
 * time. addDeviceToGroup sends the first node with flag 1, then updateSlaveDeviceToGroup sends the
 * rest with flag 0, and each success posts that node to addDeviceGroupResult.
 * unbindDeviceFromGroup walks iot ids in the same chained way and posts nothing.
 */
package com.belderix.bta.page.device.group.mesh.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.page.device.home.model.HomeManagerModel
import belderix.sdk.ilop.belderix_component.exts.runMain
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback

class GroupViewModel(application: Application) : AndroidViewModel(application) {
    val TAG = "GroupViewModel"

    companion object {
        /**
         * These values tag which operation a groupResult map reports, so one observer can tell the
         * responses apart.
         */
        const val GROUP_HANDLE_TYPE_SAVE = 0
        const val GROUP_HANDLE_TYPE_UPDATE = 1
        const val GROUP_HANDLE_TYPE_UNBIND = 2
        const val GROUP_HANDLE_TYPE_GET_ADDRESS = 3
        const val GROUP_HANDLE_TYPE_DELETE = 4
    }

    val homeDeviceDatas = MutableLiveData<List<DeviceData>>()
    val groupInfoData = MutableLiveData<MxDeviceGroup>()
    /**
     * This is null when getValidGroupAddress succeeds without data; otherwise it holds the code,
     * type and data or msg keys.
     */
    val groupResult = MutableLiveData<Map<String, Any?>>()

    /**
     * forEachSlaveSendMeshMessage reads this list by index across async callbacks, so its contents
     * must not change while a chain runs; updateSlaveDeviceToGroup replaces them.
     */
    private val selectedSlaveList by lazy {
        mutableListOf<MxGroupNode>()
    }

    fun findHomeDevice(currentHomeId: String, categoryKey: String, pageNo: Int) {
        // The page size is fixed at 20, and only pageNo moves through the results.
        HomeManagerModel.getInstance().userHomeDeviceQuery(currentHomeId, pageNo, 20, object : ApiDataCallBack<JSONObject>() {
            override fun onSuccess(jsonObject: JSONObject) {
                val jsonArray: JSONArray = jsonObject.getJSONArray("data")
                val deviceDataList: MutableList<DeviceData> = ArrayList()
                for (i in 0 until jsonArray.size) {
                    val objDevice = jsonArray.getJSONObject(i)
                    val type = objDevice.getString("elementType")
                    val id = objDevice.getString("elementId")
                    // Only DEVICE entries are parsed, and elementId overwrites the parsed iotId.
                    if ("DEVICE" == type) {
                        val deviceData = JSONObject.parseObject(objDevice.toJSONString(), DeviceData::class.java)
                        // Entries of other categories, or ones that parse to null, are dropped.
                        deviceData?.takeIf { it.categoryKey == categoryKey }?.let {
                            it.iotId = id
                            deviceDataList.add(it)
                        }
                    }
                }
                // An empty list means no matches, while null on failure lets observers tell the
                // two cases apart.
                homeDeviceDatas.postValue(deviceDataList)
            }

            override fun onFail(code: Int, msg: String?) {
                homeDeviceDatas.postValue(null)
            }
        })
    }

    fun getValidGroupAddress(networkKey: String) {
        MXIlopHelper.getValidGroupAddress(networkKey, object : ApiDataCallBack<GroupAddress>() {
            override fun onSuccess(data: GroupAddress?) {
                if (data == null) {
                    groupResult.postValue(null)
                } else {
                    // On success the group address is under "data".
                    groupResult.postValue(mapOf("code" to 0, "type" to GROUP_HANDLE_TYPE_GET_ADDRESS, "data" to data.mesh_address))
                }
            }

            override fun onFail(code: Int, msg: String?) {
                groupResult.postValue(mapOf("code" to code, "type" to GROUP_HANDLE_TYPE_GET_ADDRESS, "msg" to msg))
            }
        })
    }

    fun saveGroup(
        room_id: String?,
        room_name: String?,
        name: String,
        network_key: String,
        category_key: String,
        group_address: Int,
        nodes: List<MxGroupNode>
    ) {
        MXIlopHelper.saveGroup(room_id, room_name, name, network_key, category_key, group_address, nodes, object : ApiDataCallBack<MxDeviceGroup>() {
            override fun onSuccess(data: MxDeviceGroup?) {
                groupResult.postValue(mapOf("code" to 0, "type" to GROUP_HANDLE_TYPE_SAVE))
            }

            override fun onFail(code: Int, msg: String?) {
                groupResult.postValue(mapOf("code" to code, "type" to GROUP_HANDLE_TYPE_SAVE, "msg" to msg))
            }
        })
    }

    fun updateGroup(
        groupId: String,
        name: String?,
        roomId: String? = null,
        roomName: String? = null,
        nodes: List<MxGroupNode>? = null,
    ) {
        // groupId must be numeric, because toInt throws NumberFormatException before any request.
        // The same holds in getGroup, unbindGroup and delDevice.
        MXIlopHelper.updateGroup(groupId.toInt(), name, roomId, roomName, nodes, object : ApiDataCallBack<Int>() {
            override fun onSuccess(data: Int) {
                groupResult.postValue(mapOf("code" to 0, "type" to GROUP_HANDLE_TYPE_UPDATE))
            }

            override fun onFail(code: Int, msg: String) {
                groupResult.postValue(mapOf("code" to code, "type" to GROUP_HANDLE_TYPE_UPDATE, "msg" to msg))
            }
        })
    }


    fun getGroup(groupId: String) {
        MXIlopHelper.getGroup(groupId.toInt(), object : ApiDataCallBack<MxDeviceGroup>() {
            override fun onSuccess(data: MxDeviceGroup) {
                groupInfoData.postValue(data)
            }

            override fun onFail(code: Int, msg: String?) {
                // Failure is only logged, and groupInfoData keeps its previous value.
                Log.e(TAG, "getGroup,code-->" + code + ",message-->" + msg)
            }
        })
    }

    fun unbindGroup(groupId: String) {
        // The whole group is removed by a one-element id list and reported with the UNBIND type.
        MXIlopHelper.delGroups(mutableListOf(groupId.toInt()) ,  object : ApiDataCallBack<Int>() {
            override fun onSuccess(data: Int?) {
                groupResult.postValue(mapOf("code" to 0, "type" to GROUP_HANDLE_TYPE_UNBIND))
            }

            override fun onFail(code: Int, msg: String?) {
                groupResult.postValue(mapOf("code" to code, "type" to GROUP_HANDLE_TYPE_UNBIND, "msg" to msg))
            }
        })
    }

    /**
     * 从分组里删除单个设备
     * */
    fun delDevice(groupId: String, iotId: String) {
        // Removing one device is reported with the DELETE type, which is separate from UNBIND.
        MXIlopHelper.delGroupSlaveNode(groupId.toInt(), iotId, object : ApiDataCallBack<Int>() {
            override fun onSuccess(data: Int?) {
                groupResult.postValue(mapOf("code" to 0, "type" to GROUP_HANDLE_TYPE_DELETE))
            }
            override fun onFail(code: Int, msg: String?) {
                groupResult.postValue(mapOf("code" to code, "type" to GROUP_HANDLE_TYPE_DELETE, "msg" to msg))
            }
        })
    }

    /**
     * A success posts the node just written. Null means the first node failed or was not
     * provisioned, or that the slave chain has ended.
     */
    val addDeviceGroupResult = MutableLiveData<MxGroupNode>()
    fun addDeviceToGroup(groupAddress: Int, groupNodes: List<MxGroupNode>) {
        // groupNodes must be non-empty. Index 0 throws otherwise.
        val node = groupNodes[0]
        val provisionedNode = MeshHelper.getProvisionedNodeByUUID(node.uuid)
        // The value is set synchronously here, so this method must be called on the main thread.
        if (provisionedNode == null) {
            Log.e(TAG, "provisionedNode is null")
            addDeviceGroupResult.value = null
            return
        }
        // With [A, B, C], node A goes out with flag 1. On success A is removed from the caller's
        // list, which must therefore allow removal, and B and C continue with flag 0.
        MeshSDK.addDeviceGroup(groupNodes[0].uuid, groupAddress, 1, object : MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                (groupNodes as MutableList<MxGroupNode>).removeAt(0)
                runMain { addDeviceGroupResult.value = node }
                updateSlaveDeviceToGroup(groupAddress, groupNodes)
            }

            override fun onError(msg: CallbackMsg) {
                super.onError(msg)
                Log.e(TAG, "addMasterGroup onError,iotId->" + node.iotid)
                // When the first node fails, no slaves are sent.
                runMain { addDeviceGroupResult.value = null }
            }
        })
    }

    fun updateSlaveDeviceToGroup(groupAddress: Int, groupNodes: List<MxGroupNode>) {
        selectedSlaveList.clear()
        selectedSlaveList.addAll(groupNodes)
        forEachSlaveSendMeshMessage(groupAddress)
    }

    private fun forEachSlaveSendMeshMessage(groupAddress: Int, index: Int = 0) {
        // The end of the chain posts null, the same value used for failure, and this also happens
        // at once when there are no slaves.
        if (index >= selectedSlaveList.size) {
            runMain { addDeviceGroupResult.value = null }
            return
        }
        // The next node is sent only from this callback, so mesh messages go out one at a time in
        // list order.
        MeshSDK.addDeviceGroup(selectedSlaveList[index].uuid, groupAddress, 0, object : MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                runMain { addDeviceGroupResult.value = selectedSlaveList[index] }
                (index + 1).run { forEachSlaveSendMeshMessage(groupAddress, this) }
            }

            override fun onError(msg: CallbackMsg) {
                super.onError(msg)
                // A failed slave is only logged and the chain moves on, so no failure is posted
                // for that node.
                Log.e(TAG, "addDeviceGroup() onError")
                (index + 1).run { forEachSlaveSendMeshMessage(groupAddress, this) }
            }
        })
    }

    fun unbindDeviceFromGroup(iotIds: List<String>, index: Int = 0) {
        if (index >= iotIds.size) {
            return
        }
        // An iot id with no stored uuid is skipped without a mesh message.
        val uuid = MXPreference.getUUIDByIotId(iotIds[index])
        val increase = index + 1
        if (uuid.isNotEmpty()) {
            // Success and error both move on to the next id, so unbinding is sequential, best
            // effort and reports nothing to observers.
            MeshSDK.delDeviceGroup(uuid, "00", object : MapCallback() {
                override fun onResult(result: HashMap<String, Any>) {
                    Log.d(TAG, "delDeviceGroup()===>uuid->$uuid")
                    unbindDeviceFromGroup(iotIds, increase)
                }
                override fun onError(msg: CallbackMsg) {
                    super.onError(msg)
                    unbindDeviceFromGroup(iotIds, increase)
                }
            })
        } else {
            unbindDeviceFromGroup(iotIds, increase)
        }
    }
}
