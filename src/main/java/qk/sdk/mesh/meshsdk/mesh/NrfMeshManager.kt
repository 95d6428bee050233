package qk.sdk.mesh.meshsdk.mesh

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Looper
import android.os.ParcelUuid
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.UUID
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.meshprovisioner.Group
import no.nordicsemi.android.meshprovisioner.MeshManagerApi
import no.nordicsemi.android.meshprovisioner.MeshManagerCallbacks
import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.MeshProvisioningStatusCallbacks
import no.nordicsemi.android.meshprovisioner.MeshStatusCallbacks
import no.nordicsemi.android.meshprovisioner.NetworkKey
import no.nordicsemi.android.meshprovisioner.UnprovisionedBeacon
import no.nordicsemi.android.meshprovisioner.provisionerstates.ProvisioningState
import no.nordicsemi.android.meshprovisioner.provisionerstates.UnprovisionedMeshNode
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import no.nordicsemi.android.meshprovisioner.transport.MeshModel
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.scan.ScannerLiveData
import qk.sdk.mesh.meshsdk.bean.scan.ScannerStateLiveData
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils

/**
 * Joins the mesh library ([MeshManagerApi]) with the Bluetooth link ([BleMeshManager]) and the
 * scanner, and publishes what happens as LiveData: PDUs the library creates go out over GATT,
 * notifications go back into the library, and its network, provisioning and message events
 * update the LiveData below.
 */
class NrfMeshManager(
    context: Context,
    val meshManagerApi: MeshManagerApi,
    val bleMeshManager: BleMeshManager
) : MeshManagerCallbacks, MeshProvisioningStatusCallbacks, MeshStatusCallbacks, BleMeshManagerCallbacks {

    private val TAG = "NrfMeshManager"

    /** Link and provisioning states as [ConnectState] codes. */
    val connectionState: LiveData<CallbackMsg> = EventLiveData()

    /** Set (to null) each time the connected device is ready for PDUs. */
    val isDeviceReady = MutableLiveData<Void>()

    /** The node being provisioned; null once provisioning has ended. */
    val unprovisionedMeshNode = MutableLiveData<UnprovisionedMeshNode>()

    /** The last node that was provisioned. */
    val provisionedNodes = MutableLiveData<ProvisionedMeshNode>()

    val nodes = MutableLiveData<ArrayList<ProvisionedMeshNode>>()
    val mGroups = MutableLiveData<List<Group>>()
    val meshNetworkLiveData = MeshNetworkLiveData()

    /** The outcome text of the last network import. */
    val mNetworkImportState = MutableLiveData<String>()

    private val meshMessageLiveData = EventLiveData<MeshMessage>()
    val scannerResults = ScannerLiveData()
    val scannerState = ScannerStateLiveData(BluetoothAdapter.getDefaultAdapter()?.isEnabled == true)

    var mConnectDevice: ExtendedBluetoothDevice? = null
        private set
    var mExtendedMeshNode: ProvisionedMeshNode? = null
        private set
    var mSelectedElement: Element? = null
        private set
    var mSelectedModel: MeshModel? = null
        private set

    /** True while connected to a provisioned node acting as proxy. */
    var isConnected = false
        private set
    var isScanning = false
        private set
    private var provisionedNotTold = false

    private var mScanCallback: ScanCallback? = null
    private var mFilterUuid: UUID = BleMeshManager.MESH_PROVISIONING_UUID

    init {
        meshManagerApi.setMeshManagerCallbacks(this)
        meshManagerApi.setProvisioningStatusCallbacks(this)
        meshManagerApi.setMeshStatusCallbacks(this)
        bleMeshManager.setGattCallbacks(this)
        meshManagerApi.loadMeshNetwork()
    }

    fun getMeshMessageLiveData(): LiveData<MeshMessage> = meshMessageLiveData

    fun setSelectedMeshNode(node: ProvisionedMeshNode?) {
        mExtendedMeshNode = node
    }

    fun setSelectedElement(element: Element?) {
        mSelectedElement = element
    }

    fun setSelectedModel(model: MeshModel?) {
        mSelectedModel = model
    }

    /**
     * Scans for devices advertising [filterUuid] (the provisioning service by default). An
     * unprovisioned device's service data (device UUID and OOB info) becomes its beacon. Proxy
     * nodes are not told apart by network: every node advertising the proxy service is reported.
     */
    fun startScan(filterUuid: UUID?, scanCallback: ScanCallback?, networkKey: NetworkKey?) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            scannerState.bluetoothEnabled(false)
            return
        }
        if (!scannerState.isBluetoothEnabled) scannerState.bluetoothEnabled(true)
        if (isScanning) stopScan()
        mScanCallback = scanCallback
        mFilterUuid = filterUuid ?: BleMeshManager.MESH_PROVISIONING_UUID
        LogUtil.d(TAG, "startScan $mFilterUuid, network key index ${networkKey?.keyIndex}")
        scannerResults.startScanning()
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0)
            .setUseHardwareFilteringIfSupported(false)
            .build()
        val filters = listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(mFilterUuid)).build())
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallbacks)
        isScanning = true
        scannerState.scanningStarted()
    }

    fun stopScan() {
        if (isScanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallbacks)
            isScanning = false
            scannerState.scanningStopped()
        }
        mScanCallback = null
    }

    private val scanCallbacks = object : no.nordicsemi.android.support.v18.scanner.ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val serviceData = result.scanRecord?.getServiceData(ParcelUuid(BleMeshManager.MESH_PROVISIONING_UUID))
            if (mFilterUuid == BleMeshManager.MESH_PROVISIONING_UUID && serviceData != null && serviceData.size >= 18) {
                // The service data is the device UUID (16 bytes) and OOB information (2); as an
                // unprovisioned beacon it follows the beacon type 0x00.
                scannerResults.deviceDiscovered(result, UnprovisionedBeacon(byteArrayOf(0) + serviceData))
            } else if (result.scanRecord != null) {
                scannerResults.deviceDiscovered(result)
            } else {
                return
            }
            mScanCallback?.onScanResult(scannerResults.devices, scannerResults.updatedDeviceIndex)
        }

        override fun onScanFailed(errorCode: Int) {
            LogUtil.e(TAG, "scan failed: $errorCode")
            val callback = mScanCallback
            stopScan()
            callback?.onError(CallbackMsg(ConnectState.BLE_NOT_AVAILABLE.code, ConnectState.BLE_NOT_AVAILABLE.msg))
        }
    }

    /**
     * Connects over GATT; [connectToNetwork] tells a proxy connection from one to an
     * unprovisioned device, which the services found on the device also show.
     */
    fun connect(context: Context, device: ExtendedBluetoothDevice, connectToNetwork: Boolean) {
        LogUtil.d(TAG, "connect ${device.address}, connectToNetwork:$connectToNetwork")
        mConnectDevice = device
        meshNetworkLiveData.nodeName = device.name
        isConnected = false
        setState(ConnectState.CONNECTING)
        bleMeshManager.connect(device.device)
            .retry(3, 200)
            .useAutoConnect(false)
            .fail { _, status ->
                LogUtil.d(TAG, "connect failed, status:$status")
                if (status == FailCallback.REASON_CANCELLED) setState(ConnectState.STOP_CONNECT)
            }
            .enqueue()
    }

    fun disconnect() {
        isConnected = false
        unprovisionedMeshNode.value = null
        bleMeshManager.disconnect().enqueue()
    }

    fun clearGatt() {
        bleMeshManager.clearGatt()
    }

    /**
     * Invites the device to be provisioned; its capabilities come back through
     * [unprovisionedMeshNode]. The library provisions into the current network key
     * (see MeshConnectionObserver.setCurrentNetworkKey).
     */
    fun identifyNode(device: ExtendedBluetoothDevice, networkKey: NetworkKey) {
        val uuid = (device.beacon as? UnprovisionedBeacon)?.uuid ?: device.uuid?.let { UUID.fromString(it) }
        LogUtil.d(TAG, "identifyNode $uuid, network key index ${networkKey.keyIndex}")
        if (uuid != null) meshManagerApi.identifyNode(uuid, ATTENTION_TIMER)
    }

    fun importMeshNetworkJson(json: String) {
        meshManagerApi.importMeshNetworkJson(json)
    }

    fun exportMeshNetwork(callback: NetworkExportUtils.NetworkExportCallbacks) {
        NetworkExportUtils.exportMeshNetwork(meshManagerApi, callback)
    }

    /**
     * Replaces the network with a new empty one and forgets the selection.
     */
    fun deleteCurrentMeshNetwort() {
        mExtendedMeshNode = null
        mSelectedElement = null
        mSelectedModel = null
        meshManagerApi.resetMeshNetwork()
    }

    /**
     * The node and group lists are the network's own, so nodes deleted and groups added later show
     * in them without another load.
     */
    private fun loadNetwork(meshNetwork: MeshNetwork) {
        meshNetworkLiveData.loadNetworkInformation(meshNetwork)
        @Suppress("UNCHECKED_CAST")
        nodes.update(meshNetwork.nodes as? ArrayList<ProvisionedMeshNode> ?: ArrayList(meshNetwork.nodes))
        mGroups.update(meshNetwork.groups)
    }

    private fun setState(state: ConnectState) {
        (connectionState as EventLiveData).update(CallbackMsg(state.code, state.msg))
    }

    // MeshManagerCallbacks

    override fun onNetworkLoaded(meshNetwork: MeshNetwork) {
        loadNetwork(meshNetwork)
    }

    override fun onNetworkUpdated(meshNetwork: MeshNetwork) {
        loadNetwork(meshNetwork)
    }

    override fun onNetworkImported(meshNetwork: MeshNetwork) {
        loadNetwork(meshNetwork)
        mNetworkImportState.update("mesh network imported")
    }

    override fun onNetworkImportFailed(error: String?) {
        mNetworkImportState.update(error ?: "mesh network import failed")
    }

    override fun sendProvisioningPdu(meshNode: UnprovisionedMeshNode, pdu: ByteArray) {
        bleMeshManager.sendPdu(pdu)
    }

    override fun onMeshPduCreated(pdu: ByteArray) {
        bleMeshManager.sendPdu(pdu)
    }

    override fun getMtu(): Int = bleMeshManager.maximumPacketSize

    // MeshProvisioningStatusCallbacks

    override fun onProvisioningStateChanged(meshNode: UnprovisionedMeshNode, state: ProvisioningState.States, data: ByteArray?) {
        LogUtil.d(TAG, "provisioning state $state")
        unprovisionedMeshNode.update(meshNode)
    }

    override fun onProvisioningFailed(meshNode: UnprovisionedMeshNode, state: ProvisioningState.States, data: ByteArray?) {
        LogUtil.d(TAG, "provisioning failed at $state")
        unprovisionedMeshNode.update(null)
        setState(ConnectState.PROVISION_FAILED)
    }

    override fun onProvisioningCompleted(meshNode: ProvisionedMeshNode, state: ProvisioningState.States, data: ByteArray?) {
        LogUtil.d(TAG, "provisioning completed, unicast address ${meshNode.unicastAddress}")
        unprovisionedMeshNode.update(null)
        mExtendedMeshNode = meshNode
        meshManagerApi.meshNetwork?.let { loadNetwork(it) }
        provisionedNodes.update(meshNode)
        provisionedNotTold = true // told once the node is reachable, as proxy (onDeviceReady)
    }

    // MeshStatusCallbacks

    override fun onMeshMessageReceived(src: Int, meshMessage: MeshMessage) {
        meshMessageLiveData.update(meshMessage)
    }

    // BleMeshManagerCallbacks

    override fun onDataReceived(bluetoothDevice: BluetoothDevice, mtu: Int, pdu: ByteArray) {
        meshManagerApi.handleNotifications(mtu, pdu)
    }

    override fun onDataSent(device: BluetoothDevice, mtu: Int, pdu: ByteArray) {
        meshManagerApi.handleWriteCallbacks(mtu, pdu)
    }

    override fun onDeviceConnecting(device: BluetoothDevice) {
        setState(ConnectState.CONNECTING)
    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        setState(ConnectState.DEVICE_CONNECTED)
    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {
    }

    override fun onDeviceDisconnected(device: BluetoothDevice) {
        isConnected = false
        setState(ConnectState.DISCONNECTED)
    }

    override fun onLinkLossOccurred(device: BluetoothDevice) {
        isConnected = false
        setState(ConnectState.DISCONNECTED)
    }

    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
        setState(ConnectState.DISCOVERED_SERVICE)
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        // A node that only offers the proxy service is provisioned: the link is a proxy link.
        isConnected = bleMeshManager.isProvisioningComplete
        isDeviceReady.update(null)
        // A proxy link is up (also once a node just provisioned offers its proxy service).
        if (isConnected) setState(if (provisionedNotTold) ConnectState.PROVISION_SUCCESS else ConnectState.COMMON_SUCCESS)
        if (isConnected) provisionedNotTold = false
    }

    override fun onBondingRequired(device: BluetoothDevice) {
    }

    override fun onBonded(device: BluetoothDevice) {
    }

    override fun onBondingFailed(device: BluetoothDevice) {
    }

    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
        LogUtil.e(TAG, "ble error $errorCode: $message")
        if (errorCode == GATT_ERROR) setState(ConnectState.CONNECT_BLE_RESOURCE_FAILED)
    }

    override fun onDeviceNotSupported(device: BluetoothDevice) {
        LogUtil.e(TAG, "device has no mesh proxy service")
    }

    /**
     * A LiveData whose observers get only the values set after they started observing, so a late
     * observer does not take an old state for a new one.
     */
    private class EventLiveData<T> : MutableLiveData<T>() {
        private var version = 0
        private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            val start = version
            val wrapper = Observer<T> { if (version > start) observer.onChanged(it) }
            wrappers[observer] = wrapper
            super.observe(owner, wrapper)
        }

        override fun removeObserver(observer: Observer<in T>) {
            val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
            wrappers.values.remove(observer)
            super.removeObserver(wrapper)
        }

        override fun setValue(value: T) {
            version++
            super.setValue(value)
        }
    }

    companion object {
        private const val ATTENTION_TIMER = 5
        private const val GATT_ERROR = 133

        /** Sets the value at once on the main thread (so no update is merged away), else posts it. */
        private fun <T> MutableLiveData<T>.update(value: T?) {
            @Suppress("UNCHECKED_CAST")
            if (Looper.myLooper() == Looper.getMainLooper()) setValue(value as T) else postValue(value as T)
        }
    }
}
