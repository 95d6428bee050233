package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import belderix.sdk.ilop.belderix_component.ilop.bean.MeshConnectedEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback
import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.IDeviceMessageCallBack
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState

/**
 * The app's mesh layer over MeshHelper: scanning, the proxy connection, provisioning, and device
 * messages in attribute form. A message is a vendor message whose parameters are attribute pairs
 * (2-byte type, low byte first, then the value); opcode "10" reads attributes, "11" writes them
 * with a reply, "12" without. The product attribute config (updateTranscodingMapping) maps
 * thing-model identifiers such as "LightSwitch" to attribute types and value lengths.
 */
object MeshSDK {
    const val TAG = "MeshSDK"

    /** Attribute types the app itself uses. */
    private const val ATTR_DEVICE_INFO = "0003"
    private const val ATTR_VERSION = "0005"
    private const val ATTR_RESET = "0006"
    private const val ATTR_VIRTUAL_BUTTON = "0007"
    private const val ATTR_GROUP = "000A"

    /** Group every node listens on, and the one status reads go to. */
    private const val GROUP_ALL = 0xD000
    private val SUBSCRIBED_GROUPS = listOf("D000", "D002", "D003")
    private const val CONNECT_TIMEOUT = 15_000L
    private const val RECONNECT_DELAY = 2_000L

    @JvmField
    val isConnecting = AtomicBoolean(false)
    fun isConnecting(): AtomicBoolean = isConnecting

    /** Whether a dropped proxy connection is connected again. */
    var needReconnect = false
    var retryTimes = 0

    /** Scanned devices by upper-case beacon uuid. */
    val mExtendedBluetoothDeviceMap = ConcurrentHashMap<String, ExtendedBluetoothDevice>()

    private val gattConnectCallbacks = CopyOnWriteArrayList<MapCallback>()
    private val handler = Handler(Looper.getMainLooper())
    private var subscribeDeviceStatusSuccess = false

    /** identifier -> attribute type, attribute type -> value length / identifiers. */
    private val identifierToAttr = ConcurrentHashMap<String, String>()
    private val attrLength = ConcurrentHashMap<String, Int>()
    private val attrToIdentifiers = ConcurrentHashMap<String, MutableList<String>>()

    // ---------------------------------------------------------------- scan & connection

    /**
     * Scans for unprovisioned devices (type "unProvisioned") or proxy nodes; every result reports
     * the whole list as maps with mac, uuid, rssi and name.
     */
    @JvmOverloads
    fun startScan(type: String, scanResultCallback: ArrayMapCallback, errCallback: IntCallback = object : IntCallback {
        override fun onResultMsg(code: Int) {}
    }) {
        val filter = if (type == "unProvisioned") BleMeshManager.MESH_PROVISIONING_UUID else BleMeshManager.MESH_PROXY_UUID
        MeshHelper.startScan(filter, MeshScanCallback(scanResultCallback, errCallback))
    }

    fun stopScan() {
        MeshHelper.stopScan()
    }

    fun getExtendedBluetoothDevice(uuid: String): ExtendedBluetoothDevice? =
        mExtendedBluetoothDeviceMap[uuid.uppercase()]

    /**
     * Connects to a proxy node of the network networkKey; callback hears the outcome as
     * {code, message}, code 200 when connected. Calls made while connecting wait for the same
     * outcome.
     */
    fun connect(networkKey: String, callback: MapCallback) {
        if (!gattConnectCallbacks.contains(callback)) gattConnectCallbacks.add(callback)
        if (MeshHelper.isConnectedToProxy()) {
            notifyAllGattConnectCallback(CallbackMsg(ConnectState.COMMON_SUCCESS.code, ConnectState.COMMON_SUCCESS.msg))
            return
        }
        if (!isConnecting.compareAndSet(false, true)) return
        needReconnect = true
        MeshHelper.setCurrentNetworkKey(networkKey)
        MeshHelper.startScan(BleMeshManager.MESH_PROXY_UUID, ConnectScanCallback(networkKey))
        handler.postDelayed(ConnectResetRunnable(), CONNECT_TIMEOUT)
    }

    /**
     * Connects again after a drop, once, while needReconnect holds; groups are subscribed again
     * when it succeeds.
     */
    fun tryReconnect(networkKey: String) {
        handler.postDelayed({
            if (needReconnect && !isConnecting.get() && !MeshHelper.isConnectedToProxy()) {
                connect(networkKey, ReconnectSubscribeMapCallback())
            }
        }, RECONNECT_DELAY)
    }

    /**
     * Hands the connection outcome to every waiting connect callback, once.
     */
    fun notifyAllGattConnectCallback(msg: CallbackMsg) {
        val callbacks = ArrayList(gattConnectCallbacks)
        gattConnectCallbacks.clear()
        callbacks.forEach { doMapCallback(HashMap(), it, msg) }
        if (msg.code == ConnectState.COMMON_SUCCESS.code && MeshHelper.isConnectedToProxy()) {
            EventBus.getDefault().post(MeshConnectedEvent())
        }
    }

    /**
     * Puts msg into map as code and message and passes the map on.
     */
    fun doMapCallback(map: HashMap<String, Any>, callback: MapCallback?, msg: CallbackMsg) {
        map["code"] = msg.code
        map["message"] = msg.msg
        callback?.onResult(map)
    }

    fun isConnectedToProxy(callback: BooleanCallback) {
        callback.onResult(MeshHelper.isConnectedToProxy())
    }

    /**
     * Drops the connection on purpose: no reconnect follows, and the status subscription ends.
     */
    fun disConnect() {
        needReconnect = false
        isConnecting.set(false)
        subscribeDeviceStatusSuccess = false
        gattConnectCallbacks.clear()
        handler.removeCallbacksAndMessages(null)
        MeshHelper.disConnect()
    }

    fun innerDisConnect() {
        MeshHelper.innerDisConnect()
    }

    // ---------------------------------------------------------------- provisioning

    /**
     * Connects to the scanned device uuid and provisions it into networkKey; callback hears each
     * state as {code, message}. A drop before provisioning succeeded starts it again.
     */
    fun realStartProvision(uuid: String, callback: MapCallback, networkKey: String) {
        val uuidUpcase = uuid.uppercase()
        val map = Ref.ObjectRef<Any>()
        map.element = HashMap<String, Any>()
        val device = mExtendedBluetoothDeviceMap[uuidUpcase]
        if (device == null) {
            doMapCallback(HashMap(), callback, CallbackMsg(ConnectState.PROVISION_FAILED.code, ConnectState.PROVISION_FAILED.msg))
            return
        }
        val reconnect = Ref.BooleanRef()
        reconnect.element = true
        isConnecting.set(true)
        MeshHelper.setCurrentNetworkKey(networkKey)
        MeshHelper.connect(
            device, false, RealStartProvisionConnectCallback(
                uuidUpcase, map, callback, Ref.BooleanRef(), uuid, networkKey, Ref.BooleanRef(), reconnect
            )
        )
    }

    /**
     * Stops a running provisioning: no retry or reconnect follows, and the link is dropped.
     */
    fun stopProvision() {
        needReconnect = false
        retryTimes = 0
        isConnecting.set(false)
        MeshHelper.stopScan()
        MeshHelper.unRegisterConnectListener()
        handler.postDelayed(DelayDisconnectRunnable(), 300)
    }

    /**
     * Removes the node uuid from the local mesh network.
     */
    @JvmOverloads
    fun removeProvisionedNode(uuid: String, callback: ProvisionCallback? = null) {
        val node = MeshHelper.getProvisionedNodeByUUID(uuid)
        if (node == null) {
            callback?.onError(CallbackMsg(ConnectState.PROVISION_FAILED.code, "node $uuid not found"))
            return
        }
        MeshHelper.deleteProvisionNode(node, callback)
    }

    /**
     * Tells the node to reset itself (attribute 0006).
     */
    fun resetNode(uuid: String) {
        sendMeshMessage(uuid, 0, "12", listOf(Pair(ATTR_RESET, "00000000")), null)
    }

    fun setCurrentNode(uuid: String) {
        MeshHelper.setSelectedMeshNode(MeshHelper.getProvisionedNodeByUUID(uuid))
    }

    // ---------------------------------------------------------------- keys & network

    /**
     * Adds the network key unless it exists; true when it was added.
     */
    fun createNetworkKey(networkKey: String): Boolean {
        if (MeshHelper.getNetKeyByKeyName(networkKey) != null) return false
        MeshHelper.createNetworkKey(networkKey)
        return MeshHelper.getNetKeyByKeyName(networkKey) != null
    }

    fun createApplicationKey(networkKey: String): String = MeshHelper.createApplicationKey(networkKey)

    fun getAllApplicationKey(networkKey: String, callback: ArrayStringCallback) {
        MeshHelper.getAppKeyByNetworkKey(networkKey, callback)
    }

    /**
     * Every network key as upper-case hex.
     */
    fun getAllNetworkKey(): List<String> =
        MeshHelper.getAllNetworkKey()?.map { ByteUtil.bytesToHexString(it.key) } ?: emptyList()

    fun setCurrentNetworkKey(networkKey: String) {
        MeshHelper.setCurrentNetworkKey(networkKey)
    }

    fun importMeshNetwork(json: String, callback: StringCallback) {
        MeshHelper.importMeshNetwork(json, callback)
    }

    fun exportMeshNetwork(context: Context, callback: StringCallback) {
        MeshHelper.exportMeshNetwork(ExportNetworkCallbacks(callback))
    }

    // ---------------------------------------------------------------- device messages

    @JvmOverloads
    fun sendMeshMessage(
        uuid: String, elementIndex: Int, opcode: String, params: List<Pair<String, String?>>?, callback: MapCallback?,
        timeout: Boolean = false, retry: Boolean = false, timeoutMillis: Long = 1500
    ) {
        sendMeshMessage(uuid, elementIndex, opcode, MeshHelper.combineAttTypeAndAttValue(params), callback, timeout, retry, timeoutMillis)
    }

    @JvmOverloads
    fun sendMeshMessage(
        uuid: String, elementIndex: Int, opcode: String, paramHex: String, callback: MapCallback?,
        timeout: Boolean = false, retry: Boolean = false, timeoutMillis: Long = 1500
    ) {
        MeshHelper.sendTargetDeviceMessage(uuid.uppercase(), elementIndex, opcode, paramHex, callback, timeout, retry, timeoutMillis)
    }

    /**
     * Sends ready attribute hex (pairs already in wire order), with a reply when isAck.
     */
    @JvmOverloads
    fun sendMeshMessage(uuid: String, hex: String?, callback: MapCallback?, isAck: Boolean = true) {
        sendMeshMessage(uuid, 0, if (isAck) "11" else "12", hex ?: "", callback, isAck, isAck)
    }

    /**
     * Reads the firmware version (attribute 0005); see generateVersionName.
     */
    fun getDeviceVersion(uuid: String, callback: MapCallback) {
        sendMeshMessage(uuid, 0, "10", listOf(Pair(ATTR_VERSION, null)), callback, true, true)
    }

    fun getDeviceVersion(uuid: String, callback: (HashMap<String, Any>) -> Unit) {
        getDeviceVersion(uuid, object : MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                callback(result)
            }
        })
    }

    /**
     * Reads the device's product key, product secret, device name and device secret, reported as
     * pk, ps, dn and ds.
     */
    fun getDeviceQuadruples(uuid: String, callback: MapCallback) {
        sendMeshMessage(uuid, 0, "10", listOf(Pair(ATTR_DEVICE_INFO, null)), callback, true, true)
    }

    /**
     * Version bytes as dotted numbers: "010203" gives "1.2.3".
     */
    fun generateVersionName(hex: String): String {
        val bytes = ByteUtil.hexStringToBytes(hex.trim())
        return bytes.joinToString(".") { (it.toInt() and 0xFF).toString() }
    }

    /**
     * value as length bytes of hex, low byte first: (300, 2) gives "2C01"; null for length < 1.
     */
    fun parseValue(value: Int, length: Int): String? {
        if (length < 1) return null
        return ByteUtil.bytesToHexString(ByteUtil.int2Bytes(value, length))
    }

    /**
     * Puts the node in group groupAddress (attribute 000A: address, then 01 for the group's
     * master or 00).
     */
    fun addDeviceGroup(uuid: String, groupAddress: Int, isMaster: Int, callback: MapCallback) {
        val value = ByteUtil.bytesToHexString(ByteUtil.int2Bytes(groupAddress, 2)) + (parseValue(isMaster, 1) ?: "00")
        sendMeshMessage(uuid, 0, "11", listOf(Pair(ATTR_GROUP, value)), callback, true, true)
    }

    /**
     * Takes the node out of its group (group address 0000).
     */
    fun delDeviceGroup(uuid: String, value: String, callback: MapCallback) {
        sendMeshMessage(uuid, 0, "11", listOf(Pair(ATTR_GROUP, "0000$value")), callback, true, true)
    }

    fun resetDeviceGroupConfig(uuid: String, callback: MapCallback) {
        delDeviceGroup(uuid, "00", callback)
    }

    /**
     * Presses virtual button vid: attribute 0007 with vid's low byte, to every node.
     */
    fun sendGroupMsg(vid: Int) {
        sendGroupMsg(ATTR_VIRTUAL_BUTTON, parseValue(vid, 1) ?: "00", null)
    }

    /**
     * Sends attribute attrType = value to every node, as coming from node srcUUID.
     */
    fun sendGroupMsg(attrType: String, value: String, srcUUID: String?) {
        if (MeshHelper.getCurrentNetworkKeyStr() == null) return
        MeshHelper.sendGroupMessage(GROUP_ALL, "12", MeshHelper.combineAttTypeAndAttValue(listOf(Pair(attrType, value))), 1, srcUUID)
    }

    /**
     * Light status for a panel: reads every light attribute the config knows.
     */
    fun fetchLightCurrentStatus(uuid: String, callback: MapCallback) {
        val attrs = listOf("LightSwitch", "Brightness", "ColorTemperature", "LightMode", "HSVColor")
            .mapNotNull { identifierToAttr[it] }.distinct()
        sendMeshMessage(uuid, 0, "10", attrs.map { Pair<String, String?>(it, null) }, callback, true, true)
    }

    /**
     * Writes identifier values, e.g. {"LightMode":1,"HSVColor":{"Hue":..}}.
     */
    @JvmOverloads
    fun modifyLightStatus(uuid: String, modify: Map<String, Any?>, callback: MapCallback, isAck: Boolean = true) {
        sendMeshMessage(uuid, 0, if (isAck) "11" else "12", transcodingMapping(modify), callback, isAck, isAck)
    }

    /**
     * One music-rhythm step: colour hue/saturation/value and light mode, to group groupAddress
     * when there is one (> 0), else to the node; speed is the colour step time in 10 ms.
     */
    fun setRhythm(uuid: String, mode: Int, speed: Int, hue: Int, saturation: Int, value: Int, groupAddress: Int, callback: MapCallback) {
        val hsv = encodeHsv(hue, saturation, value)
        val hsvAttr = identifierToAttr["HSVColor"] ?: return
        if (groupAddress > 0) {
            val netKey = MeshHelper.getCurrentNetworkKeyStr() ?: return
            identifierToAttr["LightMode"]?.let { MeshHelper.getAppKeyByNetworkKey(netKey, SendRhythmGroupCallback(it, parseValue(mode, attrLength[it] ?: 1) ?: "", groupAddress)) }
            MeshHelper.getAppKeyByNetworkKey(netKey, SendRhythmGroupCallback(hsvAttr, hsv, groupAddress))
        } else {
            val params = ArrayList<Pair<String, String?>>()
            identifierToAttr["LightMode"]?.let { params.add(Pair(it, parseValue(mode, attrLength[it] ?: 1))) }
            params.add(Pair(hsvAttr, hsv))
            sendMeshMessage(uuid, 0, "12", params, callback)
        }
    }

    // ---------------------------------------------------------------- status subscription

    /**
     * Status reports of every node (maps with uuid and attribute hex values) go to callback.
     */
    fun subscribeDeviceStatus(callback: IDeviceMessageCallBack) {
        subscribeGroups()
        MeshHelper.registerDownMessageCallback(callback)
        subscribeDeviceStatusSuccess = true
    }

    fun isSubscribeDeviceStatusSuccess(): Boolean =
        subscribeDeviceStatusSuccess && MeshHelper.getMDownStreamCallback() != null

    /**
     * Lets the proxy pass on what is published to the app's groups.
     */
    fun subscribeGroups() {
        SUBSCRIBED_GROUPS.forEach { MeshHelper.createGroup(it, it.toInt(16)) }
    }

    /**
     * Asks every node to report its status.
     */
    fun fetchAllDeviceStatus() {
        val netKey = MeshHelper.getCurrentNetworkKeyStr() ?: return
        MeshHelper.getAppKeyByNetworkKey(netKey, FetchAllDeviceStatusCallback())
    }

    // ---------------------------------------------------------------- attribute transcoding

    /**
     * Loads the product attribute config: {attrType: {"iLop_property": identifier | {identifier:
     * ..} | [{"iLop_property": identifier}], "value_length": n}}. The lengths also tell
     * MeshHelper how to cut device reports into attributes.
     */
    fun updateTranscodingMapping(config: String) {
        val json = try {
            JSONObject(config)
        } catch (e: Exception) {
            LogUtil.e(TAG, "attr config is not JSON: ${e.message}")
            return
        }
        identifierToAttr.clear()
        attrToIdentifiers.clear()
        attrLength.clear()
        for (attrType in json.keys()) {
            val entry = json.optJSONObject(attrType) ?: continue
            val key = attrType.uppercase()
            attrLength[key] = entry.optInt("value_length", 0)
            val identifiers = ArrayList<String>()
            when (val property = entry.opt("iLop_property")) {
                is String -> identifiers.add(property)
                is JSONObject -> property.keys().forEach { identifiers.add(it) }
                is JSONArray -> for (i in 0 until property.length()) {
                    property.optJSONObject(i)?.optString("iLop_property")?.takeIf { it.isNotEmpty() }?.let { identifiers.add(it) }
                }
            }
            identifiers.forEach { identifierToAttr[it] = key }
            attrToIdentifiers[key] = identifiers
        }
        MeshHelper.setAttrConfig(attrLength)
    }

    /**
     * Identifier values to attribute pairs: numbers (or numeric text) as value_length bytes, low
     * byte first; a colour {"Hue","Saturation","Value"} as hue (2 bytes) + saturation + value;
     * other text as ready hex. Identifiers the config does not know are left out.
     */
    fun transcodingMapping(map: Map<*, *>): List<Pair<String, String?>> {
        val result = ArrayList<Pair<String, String?>>()
        for ((identifier, value) in map) {
            val attrType = identifierToAttr[identifier.toString()] ?: continue
            val length = attrLength[attrType] ?: 0
            val hex = when (value) {
                is Number -> parseValue(value.toInt(), length)
                is Map<*, *> -> encodeHsv(intOf(value["Hue"]), intOf(value["Saturation"]), intOf(value["Value"]))
                is JSONObject -> encodeHsv(value.optInt("Hue"), value.optInt("Saturation"), value.optInt("Value"))
                is String -> value.toIntOrNull()?.let { parseValue(it, length) } ?: value
                else -> null
            } ?: continue
            result.add(Pair(attrType, hex))
        }
        return result
    }

    /**
     * A device report (attribute type -> hex) as thing-model JSON: {identifier: {"value": v}},
     * a colour as {"Hue","Saturation","Value"}.
     */
    fun messageTranscoding(data: Map<String, Any?>): JSONObject {
        val result = JSONObject()
        for ((attrType, raw) in data) {
            val hex = raw as? String ?: continue
            val identifiers = attrToIdentifiers[attrType.uppercase()] ?: continue
            val bytes = try {
                ByteUtil.hexStringToBytes(hex)
            } catch (e: Exception) {
                continue
            }
            for (identifier in identifiers) {
                val value: Any = if (identifier.startsWith("HSV") && bytes.size == 4) {
                    JSONObject()
                        .put("Hue", (bytes[0].toInt() and 0xFF) or ((bytes[1].toInt() and 0xFF) shl 8))
                        .put("Saturation", bytes[2].toInt() and 0xFF)
                        .put("Value", bytes[3].toInt() and 0xFF)
                } else {
                    var v = 0L
                    for (i in bytes.indices.reversed()) v = (v shl 8) or (bytes[i].toLong() and 0xFF)
                    if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v
                }
                result.put(identifier, JSONObject().put("value", value))
            }
        }
        return result
    }

    private fun encodeHsv(hue: Int, saturation: Int, value: Int): String =
        ByteUtil.bytesToHexString(ByteUtil.shortToByte(hue.toShort())) +
            ByteUtil.bytesToHexString(ByteUtil.int2Bytes(saturation, 1)) +
            ByteUtil.bytesToHexString(ByteUtil.int2Bytes(value, 1))

    private fun intOf(any: Any?): Int = when (any) {
        is Number -> any.toInt()
        is String -> any.toIntOrNull() ?: 0
        else -> 0
    }
}
