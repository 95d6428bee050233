/*
 * Turns the device actions picked in a scene editor into linkage rules, stores them on the server
 * through HttpHelper, and writes the merged rule set of a device to its mesh node. Each save or
 * edit posts a JSON ActionRule: parseDeviceAction builds the device list, and sensorRuleFromAction
 * or virtualRuleFromAction builds the mesh rule, whose operations come from packAction. A
 * successful delete calls getAllDeviceActions, which fetches every rule bound to the device,
 * merges the rules in packRules and mergeRules, and sends the result with MeshSDK.sendMeshMessage.
 * Results reach the view only when it is an EditRuleActionFragment; failures carry 1 for server
 * writes, 2 for the rule fetch and 3 for the mesh write.
 */
package com.belderix.bta.page.scene.pir.presenter

import android.text.TextUtils
import android.util.Log
import com.belderix.bta.data.source.IntelligenceRepository
import com.belderix.bta.page.scene.base.BasePresenterImpl
import com.belderix.bta.page.scene.condition.device.NewSelectDevicePropertyFragment
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity
import com.belderix.bta.page.scene.data.AutoAction
import com.belderix.bta.page.scene.data.AutoLogic
import com.belderix.bta.page.scene.data.AutoOperation
import com.belderix.bta.page.scene.data.Rule
import com.belderix.bta.page.scene.data.Rules
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction
import com.belderix.bta.page.scene.data.scene.TCA
import com.belderix.bta.page.scene.network.IoTCallbackAdapter
import com.belderix.bta.page.scene.pir.EditRuleActionFragment
import com.belderix.bta.page.scene.pir.RuleContract
import com.belderix.bta.page.scene.utils.Util
import com.belderix.bta.scene.R
import com.belderix.bta.utils.HSVutils
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.ActionRule
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.DeviceTslIdentifier
import belderix.sdk.ilop.belderix_component.http.bean.TslIdentifier
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference
import org.json.JSONArray
import org.json.JSONObject
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil
import java.util.Locale

/**
 * Presenter for RuleContract that keeps no state of its own beyond the view. Every rule built here
 * comes from the arguments, MXPreference lookups and the provisioned mesh nodes that MeshHelper
 * knows on this phone.
 */
class RuleActionPresenter(private val mView: RuleContract.View) : BasePresenterImpl(),
    RuleContract.Presenter {

    companion object {
        private const val TAG = "RulePresenterImpl"
    }

    init {
        // Registers this presenter with the view as soon as it is built, so the view can call back
        // without a separate setup step.
        mView.setPresenter(this)
    }

    /**
     * Gets a device's ability and TSL data from the host activity's cache when it is there.
     * Otherwise it shows a loader, fetches the data, caches it on the activity and then shows it.
     * The cache key is iotId and flowType together, so the same device with another flowType is
     * fetched again. When the view's context is not a SceneBaseCreateActivity, nothing is cached
     * and every call goes to the network.
     */
    override fun getDeviceTsl(iotId: String, flowType: Int) {
        val originThingAbilityWithTsl = (mView.context as? SceneBaseCreateActivity)?.
            findThingAbilityWithTsl(iotId, flowType)
        if (originThingAbilityWithTsl != null) {
            mView.showDeviceProperty(iotId, originThingAbilityWithTsl)
        } else {
            mView.showLoading()
            IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, flowType,
                object : IoTCallbackAdapter<ThingAbilityWithTsl>(mView.context) {
                    override fun onResponse(response: ThingAbilityWithTsl) {
                        // Returns without touching the view once isDestroyed is set, so a late
                        // response never reaches a view that is gone; in that case the loader is
                        // not dismissed here either.
                        if (isDestroyed) return
                        mView.dismissLoading()
                        (mView.context as? SceneBaseCreateActivity)?.
                            addThingAbilityWithTsl(iotId, flowType, response)
                        // The response is cached just above, so a later call with the same iotId
                        // and flowType takes the synchronous branch.
                        mView.showDeviceProperty(iotId, response)
                    }

                    override fun onFailureOverrideThis(e: Exception) {
                        if (isDestroyed) return
                        // The base class handles the failure first, then the loader opened in the
                        // else branch is closed.
                        super.onFailureOverrideThis(e)
                        mView.dismissLoading()
                    }
                })
        }
    }


    /**
     * Variant with no loader that fills the activity's cache. When the data is already cached it
     * returns at once and shows nothing, whatever isInitTsl is. After a fetch, isInitTsl true only
     * caches the data, while false also shows the properties.
     */
    fun getDeviceTsl(iotId: String, flowType: Int, isInitTsl: Boolean) {
        val originThingAbilityWithTsl = (mView.context as? SceneBaseCreateActivity)?.
            findThingAbilityWithTsl(iotId, flowType)
        if (originThingAbilityWithTsl != null) {
            return
        } else {
            IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, flowType,
                object : IoTCallbackAdapter<ThingAbilityWithTsl>(mView.context) {
                    override fun onResponse(response: ThingAbilityWithTsl) {
                        if (isDestroyed) return
                        (mView.context as? SceneBaseCreateActivity)?.
                        addThingAbilityWithTsl(iotId, flowType, response)
                        if (!isInitTsl) {
                            mView.showDeviceProperty(iotId, response)
                        }
                    }

                    override fun onFailureOverrideThis(e: Exception) {
                        if (isDestroyed) return
                        // Failures go only to the base handler; no loader was shown, so there is
                        // nothing to dismiss.
                        super.onFailureOverrideThis(e)
                    }
                })
        }
    }

    /**
     * 获取所有智能联动-输入条件
     */
    fun getAllDeviceActions(iotId: String) {
        // Loads every rule bound to iotId. Code 0 hands the data, which may be null, to packRules;
        // any other code reports failure 2. When HttpHelper.service is null the chain is skipped
        // and the view gets no callback.
        HttpHelper.service?.getAllRulesByIotId(iotId)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<DeviceRules?>>() {
                override fun onFinish(t: MXBaseBean<DeviceRules?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        packRules(iotId, t.data)
                    } else {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(2)
                        }
                    }
                }
            })
    }

    /**
     * 创建智能联动
     */
    fun saveAction(identifier: TslIdentifier, bind_iotid: String, actionList: ArrayList<TCA>) {
        // 设备执行属性
        val devList = parseDeviceAction(actionList)
        // Null when the trigger device has no provisioned node on this phone; the ActionRule is
        // then serialized with a null rule.
        val rule = sensorRuleFromAction(identifier.iotId, identifier, actionList)
        val identifierRule = DeviceRules.ActionRule(devList, rule)
        // The serialized ActionRule holds both the device list and the mesh rule, and this one
        // string is the rule body stored on the server.
        val json: String = JsonUtil.string(identifierRule)
        LogUtil.d(TAG, "saveAction mesh-json:$json")

        // The request carries the trigger device, an empty second field, the trigger identifier
        // and its value as text, the bound device and the full JSON rule. On code 0 the new
        // action_id goes to the view; on any other code failure 1 is reported.
        HttpHelper.service?.createSensorRule(DeviceRules.DeviceSensorRule(identifier.iotId, "",
            identifier.identifier, "${identifier.value}",
            bind_iotid, json))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<ActionRule?>>() {
                override fun onFinish(t: MXBaseBean<ActionRule?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        if (mView is EditRuleActionFragment){
                            // On code 0 the response data must be present, because action_id is
                            // read through a non-null assertion.
                            mView.onAddRuleSuccess(t.data!!.action_id)
                        }
                    }else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(1)
                        }
                    }
                }
            })
    }

    /**
     * 修改智能联动
     */
    fun editAction(identifier: TslIdentifier, actionId: Long,productKey:String,actionList: ArrayList<TCA>) {
        // 设备执行属性
        val devList = parseDeviceAction(actionList, productKey)
        // Builds the rule the same way as saveAction, except that a non-empty productKey replaces
        // each action's own product key in the device list.
        val rule = sensorRuleFromAction(identifier.iotId, identifier, actionList)
        val identifierRule = DeviceRules.ActionRule(devList, rule)
        val json: String = JsonUtil.string(identifierRule)
        LogUtil.d(TAG, "saveAction mesh-json:$json")

        // The update sends only action_id and the rebuilt rule JSON, not the trigger identifier or
        // the bound device. On success the view gets back the same actionId that was passed in.
        HttpHelper.service?.updateDeviceRule(mutableMapOf(Pair("action_id", actionId), Pair("rule", json)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleSuccess(actionId)
                        }
                    } else if (mView is EditRuleActionFragment){
                        mView.onAddRuleFail(1)
                    }
                }
            })
    }


    /**
     * 设备属性行为列表
     * tcaActionList 设备属性行为列表
     */
    private fun parseDeviceAction(tcaActionList: List<TCA>,productKey:String = ""): ArrayList<DeviceTslIdentifier> {
        // Builds the server-side list of properties to set, with one DeviceTslIdentifier for each
        // valid property action; TCA entries of other kinds are left out.
        val actionList = ArrayList<DeviceTslIdentifier>()
        var action: TCA
        var deviceAction: DevicePropertyAction
        for (i in tcaActionList.indices) {
            action = tcaActionList[i]
            if (action is DevicePropertyAction) {
                deviceAction = action
                // 状态为 "2" 或 "0" 的动作无效：提示并跳过
                if (deviceAction.status == "2"||deviceAction.status == "0") {
                    // A toast is shown for each invalid action, so two invalid actions give two
                    // toasts, and the rest of the list is still converted.
                    val resources = Util.getApplication()
                        .resources
                    mView.showToast(
                            resources.getString(R.string.scene_create_scene_save_invalid_action_tips))
                    continue
                }
                // Only propertyType 1 produces an entry; any other value falls through the when
                // and the action is dropped without a toast.
                when (deviceAction.propertyType) {
                    // 设备属性
                    1 -> {
                        actionList.add(
                            DeviceTslIdentifier(
                                deviceAction.nickName,
                                deviceAction.iotId,
                                if (deviceAction.identifier == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                                    // Colour actions hold an integer in valueDescription. It goes
                                    // through toHSVHexSanOpcoder and then hexToInt, and the string
                                    // form of the result is stored. A non-numeric valueDescription
                                    // makes toInt throw NumberFormatException, which ends the
                                    // whole save.
                                    val hexToInt = HSVutils.hexToInt(
                                            HSVutils.toHSVHexSanOpcoder(deviceAction.valueDescription.toInt()))
                                    hexToInt.toString()
                                } else {
                                    deviceAction.valueDescription
                                },
                                deviceAction.identifierName,
                                productKey.ifEmpty { deviceAction.productKey },
                                deviceAction.identifier,
                                if (deviceAction.identifier == NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX) {
                                    // The typed value gets the same colour conversion, taken from
                                    // value; every other identifier keeps typedValue as stored.
                                    HSVutils.hexToInt(HSVutils.toHSVHexSanOpcoder(deviceAction.value.toInt()))
                                } else {
                                    deviceAction.typedValue
                                }
                            )
                        )
                    }
                }
            }
        }
        CommonUtil.printLog(TAG, "mesh identifier action:" + JsonUtil.string(actionList))
        return actionList
    }

    /**
     * 保存规则
     * 规则
     */
    private fun sensorRuleFromAction(iotId: String?,identifier: TslIdentifier, tcaList: ArrayList<TCA>): Rule? {
        // Finds the trigger device's node: the iotId is mapped to its stored UUID, upper-cased,
        // and looked up among provisioned nodes, and the method returns null when there is no
        // node. A null iotId is looked up as an empty string.
        val uuid = MXPreference.getUUIDByIotId(iotId ?: "").uppercase(Locale.getDefault())
        val provisionedNodeByUUID = MeshHelper.getProvisionedNodeByUUID(uuid)
        if (provisionedNodeByUUID != null) {
            // The trigger value is valueName with a 0 in front, so a valueName of "1" becomes
            // "01".
            val triggerValue = "0" + identifier.valueName
            val actionList = packAction(tcaList)
            val action = AutoAction(triggerValue, actionList)
            // One logic for the trigger opcode holds a single AutoAction, and packAction builds
            // that action's operations from the whole action list.
            val logic = AutoLogic(
                identifier.opCode, arrayListOf(action)
            )
            // The node's first element supplies the trigger address, with 0 when the node has no
            // elements. shortToByteBig splits the short into bytes, which are then written as hex.
            val elementAddress: Short =
                provisionedNodeByUUID.elements?.values?.firstOrNull()?.elementAddress?.toShort() ?: 0
            val address = ByteUtil.bytesToHexString(ByteUtil.shortToByteBig(elementAddress))
            val rule = Rule(address, arrayListOf(logic))
            CommonUtil.printLog(TAG, "mesh device rule:" + JsonUtil.string(rule))
            return rule
        }
        return null
    }

    /**
     * 包装设备智能联动列表
     * @param deviceRules 设备智能联动列表
     */
    private fun packRules(iotId: String,deviceRules: DeviceRules?) {
        // This UUID only feeds the log line; the node lookup further down fetches the UUID again.
        val uuid = MXPreference.getUUIDByIotId(iotId)
        Log.d(TAG, "uuid->$uuid,isOnline->${if(!TextUtils.isEmpty(uuid)) DeviceDataCenter.getInstance().isDeviceOnline(uuid) else false}")
        // Sensor rules are merged first and virtual rules second, so sensor entries come first in
        // the list written to the node. Within each group the order follows HashMap iteration, not
        // the server's order.
        val deviceDataList: ArrayList<Rule> = ArrayList()
        var mergeRules: java.util.HashMap<String, Rule>
        if (deviceRules != null) {
            deviceRules.sensor?.let{
                mergeRules = mergeRules(it)
                val sensorIterator: kotlin.collections.Iterator<*> = mergeRules.entries.iterator()
                while (sensorIterator.hasNext()) {
                    val single = sensorIterator.next() as MutableMap.MutableEntry<String, Rule>
                    deviceDataList.add(single.value)
                }
            }
        }
        if (deviceRules != null) {
            val virtual = deviceRules.virtual
            if (virtual != null) {
                mergeRules = mergeRules(virtual)
                val virtualIterator: kotlin.collections.Iterator<*> = mergeRules.entries.iterator()
                while (virtualIterator.hasNext()) {
                    val single = virtualIterator.next() as MutableMap.MutableEntry<String, Rule>
                    deviceDataList.add(single.value)
                }
            }
        }

        var devicesToShow = deviceDataList
        // Nothing is sent when the device has no provisioned node on this phone, and in that case
        // the view gets no callback at all.
        val provisionedNodeByUUID =
            MeshHelper.getProvisionedNodeByUUID(MXPreference.getUUIDByIotId(iotId))
        if (provisionedNodeByUUID != null) {
            LogUtil.d(TAG, "mesh-json json:" + JsonUtil.string(Rules(devicesToShow)))
            // An empty merged list is sent as an empty payload instead of being skipped, so a
            // device left with no rules still gets a message.
            val json = if(devicesToShow.size>0) ByteUtil.bytesToHexString(Rules(devicesToShow).getBytes()) else ""
            val uuid = provisionedNodeByUUID.uuid
            // The merged rules go out as the value of attribute "0004" with code "11". A result
            // map whose "code" equals 200 counts as success; any other code, or onError, reports
            // failure 3.
            MeshSDK.sendMeshMessage(uuid,0,"11", listOf(Pair("0004", json)),object : MapCallback() {
                override fun onResult(result: HashMap<String, Any>) {
                    val isRespSuccess = result["code"] == 200
                    Log.d(TAG,"mesh set auto rule:$isRespSuccess")
                    if (isRespSuccess){
                        if (mView is EditRuleActionFragment){
                            Log.d(TAG, "callback EditRuleActionFragment onAddRuleFinish")
                            mView.onAddRuleFinish()
                        }
                    } else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(3)
                        }
                    }
                }
                override fun onError(msg: CallbackMsg) {
                    super.onError(msg)
                    if (mView is EditRuleActionFragment){
                        mView.onAddRuleFail(3)
                    }
                }
            },true,true,5000L)
        }
    }


    /**
     * Folds the server's rule list into one Rule per key, so each trigger appears once in the mesh
     * payload. Sensor rules are keyed by iotid, and all virtual rules share the key "rule". For
     * each trigger address, allValue keeps a comma-joined string of the opcodes seen. For each
     * "address-opcode" pair, allOpcode keeps the trigger values seen. Both are checked with
     * String.contains.
     */
    private fun mergeRules(deviceRules: ArrayList<*>): HashMap<String, Rule> {
        val deviceDataList: HashMap<String, Rule> = HashMap()
        //rule拼接的地方需要根据opcode值+value值联合判断丢掉重复的请求（这样在mesh写入的数据会过滤更简洁）
        val allValue = HashMap<String, String>()
        val allOpcode = HashMap<String, String>()
        for (rule in deviceRules) {
            if (rule is DeviceRules.DeviceSensorRule){
                var ruled = rule as DeviceRules.DeviceSensorRule
                // Entries whose rule JSON does not parse, or parses without identifier_rule, are
                // skipped.
                var actionRule = JsonUtil.`object`(ruled.rule,DeviceRules.ActionRule::class.java)
                if (actionRule == null){
                    continue
                }
                if (actionRule.identifier_rule == null){
                    continue
                }
                // The first rule seen for an iotid becomes the base that later rules for that
                // iotid merge into, and its opcodes and trigger values are recorded.
                if (!deviceDataList.containsKey(ruled.iotid)) {
                    deviceDataList[ruled.iotid] = actionRule.identifier_rule!!
                    val allCodes = StringBuffer()
                    val logics = actionRule.identifier_rule!!.logic
                    if (logics != null) {
                        for (logic in logics) {
                            allCodes.append( logic.triggerOpcode + "," )
                            val allActionValue = StringBuffer()
                            val actions = logic.action
                            if (actions != null) {
                                for (actionValue in actions) {
                                    allActionValue.append( actionValue.triggerValue + "," )
                                }
                            }
                            // Reading a missing key gives null, and its toString() is "null", so
                            // the first record starts with that text. For opcode X with trigger
                            // values "01" and "02", the entry becomes "null,01,02,".
                            allOpcode[actionRule.identifier_rule!!.triggerAddress + "-" + logic.triggerOpcode] =
                                allOpcode[actionRule.identifier_rule!!.triggerAddress + "-" + logic.triggerOpcode].toString() + "," + allActionValue
                        }
                    }
                    // In the same way, allValue for the address becomes "null,X," after one logic
                    // with opcode X.
                    allValue[actionRule.identifier_rule!!.triggerAddress] = allValue[actionRule.identifier_rule!!.triggerAddress].toString() + "," + allCodes
                } else {
                    //合并设备
                    val original = deviceDataList[ruled.iotid]
                    // A later rule for the same iotid is merged only when its trigger address
                    // matches the base; otherwise it is dropped. Only logic[0] and its action[0]
                    // are read from the new rule, so it must have at least one logic holding at
                    // least one action.
                    if (original!!.triggerAddress == actionRule.identifier_rule!!.triggerAddress) {
                        val allCodes = allValue[original.triggerAddress]
                        // An opcode not yet recorded for this address is added as a new logic and
                        // recorded; an opcode already recorded goes to the value merge below.
                        if (allCodes?.contains(actionRule.identifier_rule!!.logic[0].triggerOpcode) == false) { //合并属性
                            original.logic.add(actionRule.identifier_rule!!.logic[0])
                            allValue[original.triggerAddress] =
                                allValue[original.triggerAddress].toString() + "," + actionRule.identifier_rule!!.logic[0].triggerOpcode
                        } else { //合并属性值
                            val allActionValue =
                                allOpcode[original.triggerAddress + "-" + actionRule.identifier_rule!!.logic[0].triggerOpcode]
                            // A trigger value not yet recorded for this address and opcode is
                            // added to the logic with that opcode, or to the first logic when none
                            // matches, and is then recorded. A value already recorded is logged as
                            // duplicated and dropped. For example, with "null,01,02," recorded,
                            // "03" is added and "02" is dropped.
                            if (allActionValue == null || !allActionValue.contains(actionRule.identifier_rule!!.logic[0].action[0].triggerValue)) {
                                (original.logic.firstOrNull { it.triggerOpcode == actionRule.identifier_rule!!.logic[0].triggerOpcode }
                                    ?: original.logic[0]).action.add(actionRule.identifier_rule!!.logic[0].action[0])
                                allOpcode[original.triggerAddress + "-" + actionRule.identifier_rule!!.logic[0].triggerOpcode] =
                                    allOpcode[original.triggerAddress + "-" + actionRule.identifier_rule!!.logic[0].triggerOpcode].toString() + "," + actionRule.identifier_rule!!.logic[0].action[0].triggerValue
                            } else {
                                CommonUtil.printLog(TAG, "duplicated action")
                            }
                        }
                    }
                }
            } else if (rule is DeviceRules.DeviceVirtualRule){
                var ruled = rule as DeviceRules.DeviceVirtualRule
                var actionRule = JsonUtil.`object`(ruled.rule,DeviceRules.ActionRule::class.java)
                if (actionRule == null){
                    continue
                }
                if (actionRule.identifier_rule == null){
                    continue
                }
                // Virtual rules collapse into the single "rule" entry. The first one is stored as
                // it is. A later one adds the actions of its first logic only when the stored rule
                // has exactly one logic. The test looks at the whole map, so if it holds only
                // other keys, the virtual rule is not stored.
                if (deviceDataList.isNotEmpty()) {
                    deviceDataList["rule"]?.logic?.let {
                        if (it.size == 1){
                            it[0].action.addAll(actionRule.identifier_rule!!.logic[0].action)
                        }
                    }
                } else {
                    deviceDataList["rule"] = actionRule.identifier_rule!!
                }
            }
        }
        return deviceDataList
    }

    /**
     * 删除条件
     */
    fun delDeviceAction(actionId: Long,iotId: String) {
        // Deletes a sensor rule. On code 0 the remaining rules are fetched and written to the node
        // again through getAllDeviceActions, so the view's finish or failure callback comes from
        // that chain. Code 10404 finishes at once without touching the node, and any other code
        // reports failure 1.
        HttpHelper.service?.deleteSensorRule(mutableMapOf(Pair("action_id", actionId)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        getAllDeviceActions(iotId)
                    } else if(10404 == t.code) {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFinish()
                        }
                    } else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(1)
                        }
                    }
                }
            })
    }

    /**
     * 删除虚拟条件
     */
    fun delVirtualAction(actionId: Long,iotId: String) {
        // Same flow as delDeviceAction, for a rule with a virtual trigger, using the virtual
        // delete endpoint.
        HttpHelper.service?.deleteVirtualRule(mutableMapOf(Pair("action_id", actionId)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        getAllDeviceActions(iotId)
                    } else if(10404 == t.code) {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFinish()
                        }
                    }else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(1)
                        }
                    }
                }
            })
    }

    /**
     * 创建虚拟设备行为列表
     * actionList 动作
     */
    fun createVirtualAction(virtualId: Long, vid: String, bind_iotid: String, actionList: ArrayList<TCA>) {
        // 设备执行属性
        val actionRule = DeviceRules.ActionRule(parseDeviceAction(actionList), virtualRuleFromAction(vid, actionList))
        // Virtual rules use the default empty productKey, so each device keeps its own product
        // key. The trigger side comes from virtualRuleFromAction, which never returns null.
        val json = JsonUtil.string(actionRule)
        CommonUtil.printLog(TAG, "saveAction virtual btn rule:$json")
        // On code 0 the new action_id, read through a non-null assertion, goes to the view; any
        // other code reports failure 1.
        HttpHelper.service?.createVirtualAction(mutableMapOf(Pair("virtual_id", virtualId),
            Pair("bind_iotid", bind_iotid), Pair("rule", json)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<ActionRule?>>() {
                override fun onFinish(t: MXBaseBean<ActionRule?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleSuccess(t.data!!.action_id)
                        }
                    }else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(1)
                        }
                    }
                }
            })
    }

    /**
     * Rebuilds the virtual rule and replaces the stored one by actionId. A non-empty mProductKey
     * replaces the product key of each listed device. Success reports the same actionId back.
     */
    fun updateVirtualAction(actionId: Long,vid: String,mProductKey:String,actionList: ArrayList<TCA>){
        // 设备执行属性
        val actionRule = DeviceRules.ActionRule(parseDeviceAction(actionList, mProductKey), virtualRuleFromAction(vid, actionList))
        val json = JsonUtil.string(actionRule)
        CommonUtil.printLog(TAG, "saveAction virtual btn rule:$json")
        HttpHelper.service?.updateVirtualAction(mutableMapOf(Pair("action_id", actionId), Pair("rule", json)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>() {
                override fun onFinish(t: MXBaseBean<Any?>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleSuccess(actionId)
                        }
                    }else{
                        if (mView is EditRuleActionFragment){
                            mView.onAddRuleFail(1)
                        }
                    }
                }
            })
    }

    /**
     * 虚拟按钮的条件
     * vid 虚拟id
     */
    private fun virtualRuleFromAction(vid: String, tcaList: ArrayList<TCA>): Rule {
        // The virtual id must parse as an Int, and only its low 8 bits are kept: vid "3" gives the
        // byte 3, and vid "300" gives 300 - 256 = 44. Every virtual rule uses the fixed opcode
        // "0007" and address "FFFF".
        val triggerValue = ByteUtil.bytesToHexString(byteArrayOf(vid.toInt().toByte()))
        val actionList = packAction(tcaList)
        val action = AutoAction(triggerValue, actionList)
        val logic = AutoLogic("0007", arrayListOf(action))
        val rule = Rule("FFFF", arrayListOf(logic))
        CommonUtil.printLog(TAG, "mesh virtual rule:" + JsonUtil.string(rule))
        return rule
    }

    /**
     * Encodes each device property action as AutoOperations, using the product attribute config
     * from MxConfigPreference. A blank config gives an empty list, and so does an action list with
     * no DevicePropertyAction.
     */
    private fun packAction(tcaList: ArrayList<TCA>): ArrayList<AutoOperation> {
        val deviceDataList: ArrayList<AutoOperation> = ArrayList()
        val jsonObjectAttrString = MxConfigPreference.getProductAttrConfig()
        if (!jsonObjectAttrString.isBlank()) {
            val jsonObjectAttr = JSONObject(jsonObjectAttrString)
            for (tca in tcaList) {
                if (tca is DevicePropertyAction) {
                    val action = tca
                    val uuid = MXPreference.getUUIDByIotId(action.iotId).uppercase(Locale.getDefault())
                    val provisionedNodeByUUID = MeshHelper.getProvisionedNodeByUUID(uuid)
                    // Actions whose device has no provisioned node are skipped; the address comes
                    // from the node's first element, as in sensorRuleFromAction.
                    val elementAddress = provisionedNodeByUUID?.elements?.values?.elementAt(0)?.elementAddress?.toShort()
                    if (elementAddress != null) {
                        // jsonObjectAttr的key:attrType,value:含iLop_property与value_length的配置
                        for (key in jsonObjectAttr.keys()) {
                            val property2Value = jsonObjectAttr.getJSONObject(key)
                            // iLop_property comes in three shapes: a single identifier string, an
                            // object whose keys are identifiers, or an array of objects that each
                            // name one identifier.
                            if (property2Value.has("iLop_property")) {
                                val any = property2Value["iLop_property"]
                                if (any is String) {
                                    if (any == action.identifier) {
                                        // A matching entry must have value_length, because getInt
                                        // throws JSONException when it is missing. When
                                        // MeshSDK.parseValue returns null, no operation is added.
                                        val length: Int = property2Value.getInt("value_length")
                                        val parseValue: String? =
                                            MeshSDK.parseValue(CommonUtil.getTypedValue(action.value),length)
                                        if (parseValue != null) {
                                            deviceDataList.add(AutoOperation(ByteUtil.bytesToHexString(ByteUtil.shortToByteBig(elementAddress)),key,parseValue))
                                        }
                                    }
                                } else if (any is JSONObject) {
                                    for (flagKey in any.keys()) {
                                        val property = any[flagKey]
                                        if (property is String) {
                                            // In the object shape only the key is compared, and
                                            // only entries with a String value count. The colour
                                            // identifier is encoded by toHSVHexSanOpcoder without
                                            // reading value_length.
                                            if (flagKey == action.identifier) {
                                                val value = CommonUtil.getTypedValue(action.value)
                                                //  处理colorHex属性
                                                val parseValue: String? =
                                                    if (NewSelectDevicePropertyFragment.IDENTIFIER_HSVCOLORHEX == action.identifier) {
                                                        HSVutils.toHSVHexSanOpcoder(value)
                                                    } else {
                                                        val length: Int = property2Value.getInt("value_length")
                                                        MeshSDK.parseValue(value,length)
                                                    }
                                                if (parseValue != null) {
                                                    deviceDataList.add(AutoOperation(ByteUtil.bytesToHexString(ByteUtil.shortToByteBig(elementAddress)),key,parseValue))
                                                }
                                            }
                                        }
                                    }
                                } else if (any is JSONArray) {
                                    val jsonArray: JSONArray = any
                                    for (flagKey in 0 until jsonArray.length()) {
                                        val jsonObject: JSONObject = jsonArray.getJSONObject(flagKey)
                                        if (jsonObject. has("iLop_property")) {
                                            val property = jsonObject.getString("iLop_property")
                                            if (property == action.identifier) {
                                                val value = CommonUtil.getTypedValue(action.value)
                                                val attrType = jsonObject.getString("attrType")
                                                // The array shape reads value_length from the outer
                                                // config object, not from the array element, and the
                                                // operation takes the outer key as its type.
                                                val length: Int = property2Value.getInt("value_length")
                                                val parseValue: String? = MeshSDK.parseValue(value,length)
                                                if (parseValue != null) {
                                                    deviceDataList.add(AutoOperation(ByteUtil.bytesToHexString(ByteUtil.shortToByteBig(elementAddress)),key,parseValue))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return deviceDataList
    }

    /**
     * Writes oldRule back for actionId. The response is not inspected, so the view gets no
     * callback whatever the outcome.
     */
    fun editReturnDeviceAction(actionId: Long,oldRule:String) {
        HttpHelper.service?.updateDeviceRule(mutableMapOf(Pair("action_id", actionId), Pair("rule", oldRule)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>()  {})
    }

    /**
     * Same as editReturnDeviceAction, through the virtual update endpoint.
     */
    fun editReturnVirtualAction(actionId: Long,oldRule: String){
        HttpHelper.service?.updateVirtualAction(mutableMapOf(Pair("action_id", actionId), Pair("rule", oldRule)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>()  {})
    }

    /**
     * Sends isDel as the "success" field for actionId; the response is ignored and no callback
     * reaches the view.
     */
    fun delCommitDeviceAction(actionId: Long,isDel:Int){
        HttpHelper.service?.delDeviceRuleCommit(mutableMapOf(Pair("action_id", actionId), Pair("success", isDel)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>()  {})
    }

    /**
     * Same as delCommitDeviceAction, through the virtual commit endpoint; the response is ignored
     * here too.
     */
    fun delCommitVirtualAction(actionId: Long,isDel: Int){
        HttpHelper.service?.delVirtualRuleCommit(mutableMapOf(Pair("action_id", actionId), Pair("success", isDel)))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseBean<Any?>>()  {})
    }

}
