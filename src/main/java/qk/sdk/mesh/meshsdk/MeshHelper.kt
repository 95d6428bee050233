/*
 * MeshHelper is a singleton facade that binds to MxMeshService and passes scanning, provisioning,
 * connection, key, group and messaging requests to that service and its mNrfMeshManager.
 * initMeshService must run first, because mMeshProxyService stays null until onServiceConnected
 * stores the bound service. Until then most calls do nothing or return null, false or an empty
 * list. Device messages go out through sendMeshPdu. When a callback key is given, a MeshMsgSender
 * is also queued on MeshHandler so replies, timeouts and retries can be matched to it. For device
 * messages, a one-byte transaction id from tidAtomic is put in front of the payload, and that id
 * joined with the device UUID becomes the callback key.
 */
package qk.sdk.mesh.meshsdk

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.bluetooth.BluetoothProfile
import android.os.IBinder
import no.nordicsemi.android.meshprovisioner.AllocatedGroupRange
import no.nordicsemi.android.meshprovisioner.ApplicationKey
import no.nordicsemi.android.meshprovisioner.Group
import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.NetworkKey
import no.nordicsemi.android.meshprovisioner.models.VendorModel
import no.nordicsemi.android.meshprovisioner.transport.ConfigAppKeyAdd
import no.nordicsemi.android.meshprovisioner.transport.ConfigAppKeyDelete
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import no.nordicsemi.android.meshprovisioner.transport.MeshModel
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode
import no.nordicsemi.android.meshprovisioner.transport.ProxyConfigAddAddressToFilter
import no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageUnacked
import no.nordicsemi.android.meshprovisioner.utils.AddressArray
import no.nordicsemi.android.meshprovisioner.utils.MeshAddress
import no.nordicsemi.android.meshprovisioner.utils.MeshParserUtils
import qk.sdk.mesh.meshsdk.bean.CommonErrorMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshMsgSender
import qk.sdk.mesh.meshsdk.callback.ArrayStringCallback
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.IDeviceMessageCallBack
import qk.sdk.mesh.meshsdk.callback.IntCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.MeshCallback
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.service.MxMeshService
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object MeshHelper {
    internal val TAG = "MeshHelper"
    internal var mMeshProxyService: MxMeshService? = null
    internal var mDownStreamCallback: IDeviceMessageCallBack? = null
    /**
     * Filled by setAttrConfig through putAll, so a later config replaces the value of a key that
     * is already present. It is internal, so other code in the module can read it.
     */
    internal val meshMessageConfigMap = ConcurrentHashMap<String, Int>()
    /**
     * Null until initTid runs. generateTid also calls initTid lazily, so ids still work if
     * initMeshService was never called.
     */
    private var tidAtomic: AtomicInteger? = null


    /**
     * onServiceConnected casts the binder to MeshServiceBinder to get the service instance.
     * onServiceDisconnected only logs, so mMeshProxyService keeps its last value after a
     * disconnect.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtil.d(TAG, "===>-mesh-service 断开连接")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.d(TAG, "===>-mesh-service 连接成功")
            mMeshProxyService = (service as MxMeshService.MeshServiceBinder).getService()
        }
    }

    fun getMDownStreamCallback(): IDeviceMessageCallBack? {
        return mDownStreamCallback
    }

    fun setMDownStreamCallback(mDownStreamCallback: IDeviceMessageCallBack?) {
        this.mDownStreamCallback = mDownStreamCallback
    }

    /**
     * MeshService初始化
     */
    fun initMeshService(application: Application) {
        // bindService is asynchronous, so mMeshProxyService is only set later in
        // onServiceConnected. Calls made right after this method returns are therefore no-ops.
        application.bindService(
            Intent(application, MxMeshService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
        // The tid counter is seeded here whether or not the bind succeeds.
        initTid()
    }

    fun setAttrConfig(map: Map<String, Int>) {
        meshMessageConfigMap.putAll(map)
    }

    /**
     * For each pair, a four-character type has its two halves swapped, any other length is
     * appended as is, and then the value is appended, with null adding nothing. Example: ("0100",
     * "01") becomes "00" + "01" + "01" = "000101". A null list gives "".
     */
    fun combineAttTypeAndAttValue(params: List<Pair<String, String?>>?) =
        buildString {
            params?.forEach {
                if (it.first.length == 4)
                    append(
                        it.first.substring(2),
                        it.first.substring(0, 2)
                    )
                else
                    append(it.first)
                append(it.second ?: "")
            }
        }


    fun startScan(filterUuid: UUID, scanCallback: ScanCallback?) {
        mMeshProxyService?.startScan(filterUuid, startScanCallback(scanCallback))
    }

    fun isScanning(): Boolean {
        return mMeshProxyService?.isScanning() ?: false
    }

    fun stopScan() {
        mMeshProxyService?.stopScan()
    }

    /**
     * 激活
     * @param device 扫描到的未激活设备
     * @param networkKey 网络密钥
     * @param callback 激活成功或失败的回调
     */
    fun startProvision(
        device: ExtendedBluetoothDevice,
        networkKey: NetworkKey,
        callback: BaseCallback
    ) {
        mMeshProxyService?.startProvisioning(device, networkKey, callback)
    }


    /**
     * @param connectToNetwork 是否连接到网络
     * @param callback 直连之后的回调
     */
    fun connect(
        device: ExtendedBluetoothDevice,
        connectToNetwork: Boolean,
        callback: ConnectCallback?
    ) {
        mMeshProxyService?.connect(device, connectToNetwork, callback)
    }


    /**
     * 连接完成后激活节点操作
     * @param device 待激活的设备
     * @param callback 回调
     */
    fun connectAndProvision(
        device: ExtendedBluetoothDevice,
        callback: MapCallback
    ) {
        LogUtil.d(
            TAG, "===>-mesh-extendedBluetoothDevice:${device.address}"
        )
        // Passing false for connectToNetwork makes the link go straight to the unprovisioned
        // device. The callback from connectAndProvisionCallback continues the flow once the
        // connection is made.
        connect(
            device,
            false,
            connectAndProvisionCallback(device, callback)
        )

    }

    /**
     * 为设备绑定当前网络密钥下的应用密钥
     */
    fun bindAppKey(uuid: String, callback: BooleanCallback) {
        // If no current network key is set, nothing happens and the callback is never invoked.
        // Otherwise the app keys bound to that key are handed to bindAppKeyCallback.
        val netkey = getCurrentNetworkKeyStr()
        netkey?.let {
            LogUtil.d(TAG, "getCurrentNetworkKey:$it")
            getAppKeyByNetworkKey(it, bindAppKeyCallback(uuid, callback))
        }
    }

    /**
     * 设置下行命令统一接收回调
     */
    fun registerDownMessageCallback(callback: IDeviceMessageCallBack) {
        setMDownStreamCallback(callback)
    }

    /**
     * @param callback 连接状态回调
     */
    fun listenerConnectionState(callback: MapCallback) {
        // The observer is tied to the service's lifecycle. Each call adds one more observer, so
        // repeated calls give repeated notifications.
        mMeshProxyService?.let { service ->
            service.mNrfMeshManager?.connectionState?.observe(service, listenerConnectionStateObserver(callback))
        }
    }


    fun setConnectCallback(callback: ConnectCallback) {
        mMeshProxyService?.setConnectCallback(callback)
    }

    /**
     * 获取当前已连接上的网关蓝牙设备
     */
    fun getConnectedDevice(): ExtendedBluetoothDevice? {
        return mMeshProxyService?.getConnectedDevice()
    }

    /**
     * 获取当前存在的所有子设备
     */
    fun getProvisionNode() = mMeshProxyService?.mNrfMeshManager?.nodes?.value

    /**
     * Only each node's first added network key is resolved to hex and compared case-sensitively
     * (ignoreCase is false). The argument must therefore use the same case that
     * ByteUtil.bytesToHexString produces.
     */
    fun getProvisionNodeWithSpecificNetworkKey(specificNetworkKey: String): ArrayList<ProvisionedMeshNode> {
        val provisionNode = mMeshProxyService?.mNrfMeshManager?.nodes?.value
        val result = ArrayList<ProvisionedMeshNode>()
        provisionNode?.forEach {
            val netKey = getNetworkKeyStr(it.addedNetKeys[0].index)
            if (netKey.isNullOrEmpty().not() && netKey?.equals(specificNetworkKey, false) == true) {
                result.add(it)
            }
        }
        return result
    }


    /**
     * 删除子设备
     */
    fun deleteProvisionNode(
        node: ProvisionedMeshNode?,
        callback: ProvisionCallback? = null
    ) {
        // The deletion itself runs in the action built by deleteProvisionNodeAction. That action
        // fires on the main thread when subscribe() is called.
        Observable.create(deleteProvisionNodeOnSubscribe())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(deleteProvisionNodeAction(node, callback))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * 通过根据UUID找去找子设备
     */
    fun getProvisionedNodeByUUID(uuid: String) =
        (getProvisionNode() ?: arrayListOf()).firstOrNull { it.uuid.uppercase() == uuid.uppercase() }


    /**
     * 指定当前正在操作的子设备(后续操作都针对这个设备)
     */
    fun setSelectedMeshNode(node: ProvisionedMeshNode?) {
        // A null node is ignored, so the current selection is kept rather than cleared.
        if (node == null) return
        mMeshProxyService?.setSelectedNode(node)
    }


    /**
     * 获取当前正在操作的子设备
     */
    fun getSelectedMeshNode(): ProvisionedMeshNode? {
        return mMeshProxyService?.getSelectedNode()
    }

    fun getMeshNetwork(): MeshNetwork? {
        return mMeshProxyService?.getMeshNetwork()
    }


    fun getAppKeys(): MutableList<ApplicationKey>? {
        return mMeshProxyService?.getMeshNetwork()?.appKeys
    }

    /**
     * The match is an exact string comparison against the hex output, so case matters.
     * addApplicationKeyForNode uppercases its input before calling this.
     */
    fun getAppkeyByKeyName(key: String) =
        mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.appKeys?.firstOrNull {
            key == ByteUtil.bytesToHexString(it.key)
        }

    fun setSelectedModel(element: Element?, model: MeshModel?) {
        mMeshProxyService?.setSelectedModel(element, model)
    }

    /**
     * 向当前选中的子设备添加应用密钥，子设备已有该密钥时发送删除
     */

    private fun addAppkeys(
        opcode: String, appkeyIndex: Int, meshCallback: MeshCallback?, createPWARunnable: Boolean,
        sendPwa: Boolean
    ) {
        // The last app key whose keyIndex equals appkeyIndex wins, and its bound network key is
        // then looked up by index. If the selected node already holds the key, a
        // ConfigAppKeyDelete is sent; otherwise a ConfigAppKeyAdd is sent. Either way it goes to
        // the node's unicast address, with opcode used as the callback key. If there is no
        // matching key, no network key or no selected node, nothing is sent and meshCallback is
        // never called.
        val appKeys = getAppKeys()
        var applicationKeys: ApplicationKey? = null
        appKeys?.forEach {
            if (it.keyIndex == appkeyIndex) {
                applicationKeys = it
            }
        }

        if (applicationKeys == null) LogUtil.d(TAG, "addAppKeys() applicationKey is null!")
        applicationKeys?.let { appKey ->
            var netkey: NetworkKey? = getNetworkKey(appKey.boundNetKeyIndex)
            LogUtil.d(
                TAG, "networkKey.keyIndex:${netkey?.keyIndex},applicationKey.boundNetKeyIndex:${appKey.boundNetKeyIndex}"
            )
            if (netkey != null && netkey.keyIndex == appKey.boundNetKeyIndex) {
                val node = getSelectedMeshNode()
                var configAppKeyAdd: MeshMessage?
                node?.let {
                    if (!MeshParserUtils.isNodeKeyExists(node.addedAppKeys, appKey.keyIndex)) {
                        configAppKeyAdd = ConfigAppKeyAdd(netkey, appKey)
                    } else {
                        configAppKeyAdd = ConfigAppKeyDelete(netkey, appKey)
                    }
                    sendMessage(
                        opcode,
                        it.unicastAddress,
                        configAppKeyAdd as MeshMessage,
                        meshCallback,
                        createPWARunnable,
                        sendPwa
                    )
                }
            } else {
                LogUtil.d(TAG, "addAppKeys() networkKey is null!")
            }

        }
    }

    fun getCompositionData(method: String, callback: MeshCallback) {
        // The work is done in the action built by getCompositionDataAction, run on the main thread
        // at subscribe. The method string is passed through to it.
        Observable.create(getCompositionDataOnSubscribe())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(getCompositionDataAction(method, callback))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }


    /**
     * 创建一个新的网络密钥
     */

    fun createNetworkKey(key: String) {
        // The library creates and indexes a new key, and its bytes are then replaced with the
        // uppercased hex argument before the key is added to the network. With no service or
        // network, nothing is created.
        val networkKeyCreate = mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.createNetworkKey()
        if (networkKeyCreate != null) {
            networkKeyCreate.key = ByteUtil.hexStringToBytes(key.uppercase())
        }

        val mMeshNetwork = mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork
        networkKeyCreate?.let { mMeshNetwork?.addNetKey(it) }
    }

    /**
     * The last network key whose hex equals the argument, ignoring case, is chosen. The result is
     * always reported through the map as "code" and "message": NET_KEY_NOT_EXIST,
     * NET_KEY_DELETE_FAILED (also used when the service or network is missing), or COMMON_SUCCESS.
     */
    fun removeNetworkKey(key: String, callback: MapCallback) {
        val resultMap = HashMap<String, Any>()
        var netkeyByKeyName: NetworkKey? = null
        getAllNetworkKey()?.forEach {
            if (ByteUtil.bytesToHexString(it.key).equals(key, true)) {
                netkeyByKeyName = it
            }
        }
        if (netkeyByKeyName == null) {
            resultMap["code"]=MeshConstants.ConnectState.NET_KEY_NOT_EXIST.code
            resultMap["message"]=MeshConstants.ConnectState.NET_KEY_NOT_EXIST.msg
            callback.onResult(resultMap)
            return
        }
        val success = mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.removeNetKey(netkeyByKeyName!!)
        if (success == null || success.not()) {
            resultMap["code"]=MeshConstants.ConnectState.NET_KEY_DELETE_FAILED.code
            resultMap["message"]=MeshConstants.ConnectState.NET_KEY_DELETE_FAILED.msg
            callback.onResult(resultMap)
        } else {
            resultMap["code"]=MeshConstants.ConnectState.COMMON_SUCCESS.code
            resultMap["message"]=MeshConstants.ConnectState.COMMON_SUCCESS.msg
            callback.onResult(resultMap)
            // After a successful removal, MxMeshService.currentNetKey is reset to "" if it held
            // the removed key, and the callback has already fired before this cleanup runs.
            if (MxMeshService.currentNetKey == ByteUtil.bytesToHexString(netkeyByKeyName!!.key)) {
                MxMeshService.currentNetKey = ""
            }
            removeApplicationKey(key)
        }
    }
    fun getAllNetworkKey() = mMeshProxyService?.mNrfMeshManager?.meshNetworkLiveData?.networkKeys

    fun setCurrentNetworkKey(networkKey: String) {
        mMeshProxyService?.setCurrentNetworkKey(networkKey.uppercase())
    }

    fun getCurrentNetworkKey(): NetworkKey? {
        return mMeshProxyService?.getCurrentNetworkKey()
    }

    fun getCurrentNetworkKeyStr(): String? {
        return mMeshProxyService?.getCurrentNetworkKeyStr()
    }

    /**
     * 创建一个新的应用密钥
     */
    fun createApplicationKey(networkKey: String): String {
        // For the first network key matching the hex (ignoring case), an app key is created, bound
        // to that key's index, added to the network, and its hex returned. If createAppKey gives
        // null, the loop goes on to later matching keys. "" means that no key was created.
        getAllNetworkKey()?.forEach {
            if (ByteUtil.bytesToHexString(it.key).equals(networkKey, true)) {
                val appKeyCreate =
                    mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.createAppKey()
                if(appKeyCreate!=null){
                    appKeyCreate.boundNetKeyIndex = it.keyIndex
                    LogUtil.d(
                        TAG, "appKey.boundNetKeyIndex:${appKeyCreate.boundNetKeyIndex},appkey:"+ByteUtil.bytesToHexString(appKeyCreate.key)
                    )
                    mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.let { meshNetwork ->
                        meshNetwork.addAppKey(appKeyCreate)
                        LogUtil.d(
                            TAG, "appKey.boundNetKeyIndex:${appKeyCreate.boundNetKeyIndex}"
                        )
                        return ByteUtil.bytesToHexString(appKeyCreate.key)
                    }
                }else{
                    LogUtil.d(
                        TAG, "create appkey is null"
                    )
                }
            }
        }
        return ""
    }

    fun getNetKeyByKeyName(networkKey: String):NetworkKey? {
        return getAllNetworkKey()?.firstOrNull {
            ByteUtil.bytesToHexString(it.key).equals(networkKey, true)
        }
    }

    /**
     * 获取绑定到指定网络密钥的应用密钥
     */
    fun getAppKeyByNetworkKey(networkKey: String, callback: ArrayStringCallback) {
        val resultList = ArrayList<String>()
       // The input is uppercased before the lookup. If no network key matches, netKey is null and
       // no Int index equals null, so the callback receives an empty list. The callback runs
       // synchronously, before this method returns.
       var netKey= getNetKeyByKeyName(networkKey.uppercase())
        getAppKeys()?.forEach {
            if (it.boundNetKeyIndex== netKey?.keyIndex){
                resultList.add(ByteUtil.bytesToHexString(it.key))
            }
        }
        callback.onResult(resultList)
    }

    /**
     * The last app key matching the hex, ignoring case, is removed. If none matches, the callback
     * is not invoked. COMMON_SUCCESS is reported on removal; APP_KEY_DELETE_FAILED is reported
     * when removal returns false or the network is unavailable.
     */
    fun removeApplicationKey(appKey: String, callback: IntCallback?=null){
        var appkey:ApplicationKey? = null

        getAppKeys()?.forEach {
            if (ByteUtil.bytesToHexString(it.key).equals(appKey, true)){
                appkey = it
            }
        }

        appkey?.let {
            val success = mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.meshNetwork?.removeAppKey(it)
            if (success == null || success.not()) {
                callback?.onResultMsg(MeshConstants.ConnectState.APP_KEY_DELETE_FAILED.code)
            } else {
                if (MxMeshService.currentNetKey == ByteUtil.bytesToHexString(it.key)) {
                    MxMeshService.currentNetKey = ""
                }
                callback?.onResultMsg(MeshConstants.ConnectState.COMMON_SUCCESS.code)
            }

        }

    }
    /**
     * 给当前选中的子设备添加/删除应用秘钥
     */
    fun addApplicationKeyForNode(uuid: String, appKey: String, callback: BaseCallback) {
        // "8003" becomes the callback key, with timeout and retry both turned on. When no proxy is
        // connected, a MapCallback gets CONNECT_NOT_EXIST, a BooleanCallback gets false, and other
        // callback types get nothing. An unknown app key also produces no callback.
        val result = HashMap<String, Any>()
        getAppkeyByKeyName(appKey.uppercase())?.let {
            if (isConnectedToProxy()) {
                addAppkeys(
                    "8003",
                    it.keyIndex,
                    addApplicationKeyForNodeCallback(it, callback, result),
                    true,
                    true
                )
            } else {
                if (callback is MapCallback) {
                    result.clear()
                    result["code"]= MeshConstants.ConnectState.CONNECT_NOT_EXIST.code
                    result["message"]= MeshConstants.ConnectState.CONNECT_NOT_EXIST.msg
                    callback.onResult(result)
                } else if (callback is BooleanCallback) {
                    callback.onResult(false)
                }
            }
        }
    }

    /**
     * 将应用密钥绑定到当前选中设备的所有 element
     */
    internal fun bindKey(appKeyIndex: Int) {
        // bindKeyConsumer(appKeyIndex) is applied to every element entry of the selected node.
        // Nothing happens if no node is selected.
        getSelectedMeshNode()?.elements?.forEach(bindKeyConsumer(appKeyIndex))
    }

    /**
     * 发送消息统一接口
     * @param key     消息回调的标识，为空时不等待回调
     * @param dst     目标地址
     * @param message 待发送的消息
     * @param callback 消息回调
     */

    fun sendMessage(
        key: String?,
        dst: Int,
        message: MeshMessage,
        callback: BaseCallback?,
        timeOut: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = 1500
    ) {
        LogUtil.d(TAG, "===>-mesh- sendMeshPdu，method name：$key")
        // The PDU is sent before any callback bookkeeping. A MeshMsgSender is queued on
        // MeshHandler only when key is non-null, so a null key means the message is sent without
        // waiting and this path never invokes the callback. timeOut, retry and timeoutMillis are
        // passed to the sender unchanged.
        mMeshProxyService?.sendMeshPdu(dst, message)
        key?.let {
            MeshHandler.addRunnable(
                MeshMsgSender(
                    it,
                    dst,
                    message,
                    callback,
                    timeOut,
                    retry,
                    timeoutMillis
                )
            )
        }
    }


    fun sendTargetDeviceMessage(
        uuid: String,
        elementIndex: Int,
        opcode: String,
        paramHex: String,
        callback: MapCallback?,
        timeout: Boolean = false,
        retry: Boolean = false,
        timeoutMillis: Long = 1500
    ) {
        // If the target node exists but has no elements, the method returns without calling the
        // callback. A missing proxy connection is reported as DISCONNECTED.
        if (!checkDeviceDataIntegrity(uuid)) return
        LogUtil.d(TAG, "===>-mesh-准备发送数据 uuid:$uuid===opCode:$opcode")
        if (!isConnectedToProxy()) {
            val message = HashMap<String, Any>()
            message["code"] = CommonErrorMsg.DISCONNECTED.code
            message["message"] = CommonErrorMsg.DISCONNECTED.msg
            callback?.onResult(message)
            return
        }

        var mesgSend: MeshMessage? = null
        //获取当前选中节点
        val selectedNode = getSelectedMeshNode()
        // If another node is selected, every node with exactly this UUID (case-sensitive) is
        // selected in turn, so the last match ends up selected.
        if (selectedNode?.uuid != uuid) {
            getProvisionNode()?.forEach {
                if (it.uuid == uuid) {
                    setSelectedMeshNode(it)
                }
            }
        }

        val modelId = 153223168
        // elementIndex counts elements in the order of the elements map values and must be below
        // their number, since elementAt throws otherwise. The model is looked up by the fixed id
        // in modelId.
        val element: Element? = getSelectedMeshNode()?.elements?.values?.elementAt(elementIndex)
        val model: MeshModel? = getSelectedMeshNode()?.elements?.values?.elementAt(elementIndex)?.meshModels?.get(modelId)
        setSelectedModel(element, model)

        paramHex.let {
            // The payload is the one-byte hex of a new tid followed by paramHex. Example: tid 10
            // and paramHex "0001" give the hex for byte 0x0A followed by "0001".
            val tid = generateTid()
            val hex = ByteUtil.bytesToHexString(byteArrayOf(tid.toByte()))
            LogUtil.d(TAG, "===>-mesh- 发送数据前 hex tid->$hex")
            val hexSend = hex + paramHex

            getSelectedElement()?.let {
                getSelectedModel()?.let { model ->
                    if (model is VendorModel) {
                        // Only the first bound app key index is used. A VendorModel with no bound
                        // keys is reported with the DISCONNECTED code. A missing element or model,
                        // or a model that is not a VendorModel, results in no send and no
                        // callback.
                        if (model.boundAppKeyIndexes.isNotEmpty()) {
                            val appkeyIndex = model.boundAppKeyIndexes[0]
                            val appKeyKey: ApplicationKey? = getMeshNetwork()?.getAppKey(appkeyIndex)
                            appKeyKey?.let { key ->
                                mesgSend = VendorModelMessageUnacked(
                                    key,
                                    model.modelId, model.companyIdentifier, opcode.toInt(16),
                                    ByteUtil.hexStringToBytes(hexSend)
                                )
                                LogUtil.d(TAG, "===>-mesh- 发送数据前 生成的message= $mesgSend")
                                // Opcode "12" is sent with a null key, so nothing waits for its
                                // reply. For any other opcode, the key is tid-hex plus ":" plus
                                // the uppercased UUID, which lets the reply be matched to this
                                // request.
                                val callbackKey = if ("12" == opcode)
                                    null
                                else
                                    generatePrimaryKey(hex, uuid)
                                mesgSend?.let { mesg ->
                                    sendMessage(callbackKey, it.elementAddress, mesg, callback, timeout, retry, timeoutMillis)
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "model don't boundAppKey")
                            val message = HashMap<String, Any>()
                            message["code"] = CommonErrorMsg.DISCONNECTED.code
                            message["message"] = CommonErrorMsg.DISCONNECTED.msg
                            callback?.onResult(message)
                            return
                        }
                    }
                }
            }
        }
    }

    @JvmOverloads
    fun sendTargetDeviceMessage(uuid: String, opcode: String, params: List<Pair<String, String?>>?,
                                callback: MapCallback?, timeout: Boolean = false, retry: Boolean = false) {
        // This overload always targets element 0 and builds the payload with
        // combineAttTypeAndAttValue. timeoutMillis keeps its default of 1500.
        sendTargetDeviceMessage(
            uuid,
            0,
            opcode,
            combineAttTypeAndAttValue(params),
            callback,
            timeout,
            retry
        )

    }

    fun sendGroupMessage(groupAdd: Int, opcode: String, hex: String, sendCount: Int = 1, srcUUID: String? = null) {
        val netkey = getCurrentNetworkKeyStr()
        // A current network key is required, because the !! throws when none is set. The app keys
        // bound to it are handed to sendGroupMessageCallback, which receives the group address,
        // payload, opcode, source UUID and send count.
        getAppKeyByNetworkKey(netkey!!, sendGroupMessageCallback(hex, opcode, srcUUID, sendCount, groupAdd))
    }

    /**
     * Returns the first network key with this index, or null when there is none or no service.
     */
    fun getNetworkKey(index: Int) = mMeshProxyService?.getMeshNetwork()?.netKeys?.firstOrNull {
        it.keyIndex == index
    }

    fun getNetworkKeyStr(index: Int) =
        mMeshProxyService?.getMeshNetwork()?.netKeys?.firstOrNull {
            it.keyIndex == index
        }?.let { ByteUtil.bytesToHexString(it.key) }


    fun getSelectedModel(): MeshModel? {
        return mMeshProxyService?.getSelectedModel()
    }

    fun getSelectedElement(): Element? {
        return mMeshProxyService?.getSelectedElement()
    }

    /**
     * 判断app是否连接上路由器网关，这个在尝试更过操作之前要判断一下
     */
    fun isConnectedToProxy(): Boolean {
        return mMeshProxyService?.isConnectedToProxy() ?: false
    }

    /**
     * 返回蓝牙物理连接上的状态
     */
    fun getGattConnectStatus(): Int = mMeshProxyService?.mNrfMeshManager?.bleMeshManager?.connectionState
        ?: BluetoothProfile.STATE_DISCONNECTED

    /**
     * 注销连接回调监听
     */
    fun unRegisterConnectListener() {
        mMeshProxyService?.unRegisterConnectListener()
    }

    /**
     * 导出Json
     */
    fun exportMeshNetwork(callback: NetworkExportUtils.NetworkExportCallbacks) {
        mMeshProxyService?.exportMeshNetwork(callback)
    }

    /**
     * 导入Json
     */
    fun importMeshNetwork(json: String, callback: StringCallback) {
        // The existing connection is dropped first, and disConnect also clears mConnectCallback,
        // before the JSON is imported.
        disConnect()
        mMeshProxyService?.importMeshNetworkJson(json,callback)
    }

    /**
     *  创建一个新的组，该方法接收一个名称和0xC000到0xFEFF之间的整型类型地址，同名组已存在时直接使用该组。
     */
    fun createGroup(groupName: String, groupAdd: Int = 0): Boolean {
        LogUtil.d(TAG, "groupName:$groupName,groupAdd:$groupAdd")
        // 0 lets the library pick the address. Non-zero addresses below 49152 (0xC000) are
        // rejected here; no upper bound is checked in this method.
        if (groupAdd != 0 && groupAdd < 49152) return false

        var newGroup: Group? = null
        try {
            // A group that already has this name is reused. Only its address is added to the proxy
            // filter, and no second group is created.
            val existGroup = getGroupByName(groupName).firstOrNull()
            if (existGroup != null) {
                val addressFormat = MeshAddress.formatAddress(existGroup.address, false)
                addPoxyFilter(addressFormat)
                return true
            }
            val mNetwork = mMeshProxyService?.getMeshNetwork()
            val mProvisioner = mNetwork?.selectedProvisioner
            //创建有效范围
            val range = AllocatedGroupRange(Integer.parseInt("C000", 16),Integer.parseInt("FEFF", 16))
            mProvisioner?.addRange(range)

            if (groupAdd == 0) {
                if (mProvisioner != null && mNetwork != null)
                    newGroup = mNetwork.createGroup(mProvisioner, groupName)
            } else {
                if (mProvisioner != null && mNetwork != null)
                    newGroup = mNetwork.createGroup(mProvisioner, groupName, groupAdd)
            }
            // True is returned only when the network accepts the new group. An
            // IllegalArgumentException from creation or adding is caught and turned into false.
            if (newGroup != null && mNetwork != null && mNetwork.addGroup(newGroup)) {
                val addressFormat = MeshAddress.formatAddress(newGroup.address, false)
                addPoxyFilter(addressFormat)
                return true
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * 移除名叫某些名字的组
     */
    fun removeGroup(groupName: String) {
        // Every group with this exact name is removed, because names are not unique.
        getGroupByName(groupName).forEach {
            if (it != null) {
                val mNetwork = mMeshProxyService?.getMeshNetwork()
                if (mNetwork != null) {
                    mNetwork.removeGroup(it)
                    LogUtil.d(TAG, "===>-mesh-removeGroup success:$groupName")
                }
            }
        }
    }

    private fun addPoxyFilter(address: String): Boolean {
        // The formatted address string is turned into two bytes, and those two bytes form the
        // single entry of the proxy filter add message. The result is passed to createMeshPdu with
        // destination 0. False is returned only when an IllegalArgumentException is thrown, and
        // callers ignore the result.
        val addressBytes = MeshParserUtils.toByteArray(address)
        LogUtil.d(TAG, "addPoxyFilter address bytes:" + ByteUtil.bytesToHexString(addressBytes))
        val p = ProxyConfigAddAddressToFilter(arrayListOf(AddressArray(addressBytes[0], addressBytes[1])))
        try {
            mMeshProxyService?.mNrfMeshManager?.meshManagerApi?.createMeshPdu(0, p)
            return true
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * 获取当前网络的组集合
     */
    fun getGroup() =
        mMeshProxyService?.mNrfMeshManager?.mGroups?.value ?: ArrayList()


    /**
     * 通过组名获取组（注意：可能有多个组重名）
     */
    fun getGroupByName(groupName: String): ArrayList<Group> {
        val arrayList = arrayListOf<Group>()
        getGroup().forEach {
            if (groupName == it.name) {
                arrayList.add(it)
            }
        }
        return arrayList
    }

    fun getGroupByAddress(groupAddr: Int): Group? {
        // Returns the first group whose address equals groupAddr, or null.
        getGroup().forEach {
            if (groupAddr == it.address) {
                return it
            }
        }
        return null
    }

    /**
     * 检测数据完整性
     */
    private fun checkDeviceDataIntegrity(deviceAdress:String):Boolean{
        // Returns false only when a node with this exact UUID has a null or empty element map. An
        // unknown UUID, or no nodes at all, returns true.
        getProvisionNode()?.forEach {
            if (it.uuid == deviceAdress) {
                if((it.elements==null||it.elements?.values?.size==0)||(it.elements?.values==null)){
                    LogUtil.d(TAG,"===>-mesh- 检查到数据不完整，停止发送消息")
                    return false
                }
            }
        }
        return true
    }
    /**
     * 清楚connect and connectGatt
     */
    fun clearGatt(){
        mMeshProxyService?.clearGatt()
    }
    fun deleteCurrentMeshNetwork(booleanCallback: BooleanCallback?){
        mMeshProxyService?.deleteCurrentMeshNetwork(booleanCallback)
    }


    /**
     * 生成primary key
     */
    fun generatePrimaryKey(hexTid: String, uuid: String) = "$hexTid:${uuid.uppercase()}"

    fun removeMessageCallback(callbackMessageKey:String) {
        // The key must equal the one passed to sendMessage, such as the tid:UUID key built for
        // device messages.
        MeshHandler.removeRunnable(callbackMessageKey)
    }


    /**
     * 主动断开连接
     */
    fun disConnect(){
        // The connect callback is cleared before disconnecting, so it is not told about this
        // disconnect. innerDisConnect leaves the callback in place.
        mMeshProxyService?.mConnectCallback = null
        mMeshProxyService?.disConnect()
    }

    fun innerDisConnect(){
        mMeshProxyService?.innerDisConnect()
    }

    private fun initTid(){
        tidAtomic = AtomicInteger()
        // The counter is seeded with epoch seconds modulo 255, a value from 0 to 254. Example:
        // 1000000003 seconds gives 1000000003 % 255 = 128.
        val time = System.currentTimeMillis()/1000%255
        tidAtomic!!.set(time.toInt())
    }

    fun generateTid(): Int {
        if (tidAtomic == null)  initTid()


        // At 255 the counter wraps to 1; otherwise it is incremented. Example: seed 254 gives 255,
        // then 1, then 2. Since the seed is at least 0, every returned tid lies between 1 and 255.
        return if (tidAtomic!!.get() == 255) {
            tidAtomic?.set(1)
            tidAtomic!!.get()
        } else {
            tidAtomic!!.incrementAndGet()
        }
    }
}
