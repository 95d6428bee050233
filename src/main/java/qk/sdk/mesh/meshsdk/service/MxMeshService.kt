/*
 * Hosts the mesh SDK's connection and messaging state inside a lifecycle-aware Android service
 * that clients reach through a binder. onCreate builds a MeshConnectionObserver, then builds a
 * MeshMessageObserver from that observer's NrfMeshManager, then registers both observers against
 * this service. Nearly every other method forwards to the connection observer: scanning,
 * connecting, provisioning, node and model selection, network keys, and import or export. Only
 * sendMeshPdu goes to the message observer. Both observers are lateinit fields, so any call made
 * before onCreate runs throws instead of doing nothing.
 */
package qk.sdk.mesh.meshsdk.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService

import java.util.UUID

import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.NetworkKey
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage
import no.nordicsemi.android.meshprovisioner.transport.MeshModel
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.mesh.NrfMeshManager
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils

class MxMeshService : LifecycleService() {

    companion object {
        //用于存储当前mesh网络对应的networkkey
        var currentNetKey: String = ""
    }

    /**
     * Assigned only in onCreate. Reading it before then throws
     * UninitializedPropertyAccessException, and the property getters below read it too.
     */
    private lateinit var meshConnectionObserver: MeshConnectionObserver
    /**
     * Built from the manager that the connection observer returns at creation time, so outgoing
     * PDUs and received messages go through that same manager.
     */
    private lateinit var meshMessageObserver: MeshMessageObserver

    private val TAG = "MxMeshService"

    /**
     * Asks the connection observer on every access rather than caching a value, so it reflects
     * whatever manager the observer holds right now, which may be null.
     */
    internal val mNrfMeshManager: NrfMeshManager?
        get() = meshConnectionObserver.getNrfMeshManager()

    fun getMNrfMeshManager(): NrfMeshManager? {
        return mNrfMeshManager
    }

    /**
     * Reads always come from the observer, not from the backing field. The setter keeps a local
     * copy but also pushes the value to the observer, so the observer's copy is the one that is
     * read back.
     */
    var mConnectCallback: ConnectCallback? = null
        get() = meshConnectionObserver.mConnectCallback
        set(value) {
            field = value
            meshConnectionObserver.setConnectCallback(value)
        }

    override fun onBind(intent: Intent): IBinder? {
        // LifecycleService's onBind dispatches a lifecycle event, so the super call must stay.
        // Each bind gets a fresh binder that wraps this same service instance.
        super.onBind(intent)
        return MeshServiceBinder()
    }


    override fun onCreate() {
        super.onCreate()
        LogUtil.d(TAG, "===>-mesh- service被创建了>>>>>>>>>>>")
        // The order matters. The message observer needs the connection observer's manager, and
        // setObserver needs both observers to exist.
        meshConnectionObserver = MeshConnectionObserver(this)
        meshMessageObserver = MeshMessageObserver(meshConnectionObserver.getNrfMeshManager())
        setObserver()
    }

    override fun onDestroy() {
        // Releases the connection observer before super.onDestroy, so cleanup runs before
        // LifecycleService dispatches its destroy event.
        meshConnectionObserver.release(this)
        super.onDestroy()
        LogUtil.d(TAG, "===>-mesh- service被销毁了>>>>>>>>>>>")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.d(TAG, "===>-mesh- service被启动了<<<<<<<<<<<")
        return super.onStartCommand(intent, flags, startId)
    }


    internal fun startScan(
        filterUuid: UUID,
        scanCallback: ScanCallback?
    ) {
        // Passes this service along with the filter and callback. The observer decides how the
        // UUID filter is applied and when the callback fires.
        meshConnectionObserver.startScan(filterUuid, scanCallback, this)
    }

    internal fun stopScan() {
        meshConnectionObserver.stopScan(this)
    }

    internal fun getConnectedDevice(): ExtendedBluetoothDevice? {
        return meshConnectionObserver.getConnectedDevice()
    }

    internal fun setConnectCallback(callback: ConnectCallback) {
        meshConnectionObserver.setConnectCallback(callback)
    }

    internal fun connect(
        device: ExtendedBluetoothDevice,
        connectToNetwork: Boolean,
        callback: ConnectCallback?
    ) {
        // connectToNetwork is passed through unchanged. The observer decides what connecting to
        // the network means, as opposed to connecting to the device alone.
        meshConnectionObserver.connect(this, device, connectToNetwork, callback)
    }

    fun setConnectObserver() {
        meshConnectionObserver.setConnectObserver()
    }

    internal fun disConnect() {
        meshConnectionObserver.disConnect(this)
    }

    internal fun innerDisConnect() {
        // A separate entry point from disConnect. Both hand this service to the observer but call
        // different observer methods.
        meshConnectionObserver.innerDisConnect(this)
    }

    internal fun startProvisioning(
        device: ExtendedBluetoothDevice,
        networkKey: NetworkKey,
        callback: BaseCallback
    ) {
        meshConnectionObserver.startProvisioning(device, networkKey, callback, this)
    }

    internal fun getProvisionedNodes(callback: ProvisionCallback) {
        meshConnectionObserver.getProvisionedNodes(callback, this)
    }

    internal fun deleteNode(node: ProvisionedMeshNode, callback: ProvisionCallback?) {
        meshConnectionObserver.deleteNode(node, callback)
    }

    internal fun setSelectedNode(node: ProvisionedMeshNode) {
        meshConnectionObserver.setSelectedNode(node)
    }

    internal fun getSelectedNode(): ProvisionedMeshNode? {
        return meshConnectionObserver.getSelectedNode()
    }

    internal fun getMeshNetwork(): MeshNetwork? {
        return meshConnectionObserver.getMeshNetwork()
    }


    internal fun sendMeshPdu(dst: Int, message: MeshMessage) {
        meshMessageObserver.sendMeshPdu(dst, message)
    }

    internal fun unRegisterConnectListener() {
        meshConnectionObserver.unRegisterConnectListener()
    }

    internal fun setSelectedModel(element: Element?, model: MeshModel?) {
        meshConnectionObserver.setSelectedModel(element, model)
    }

    internal fun getSelectedModel(): MeshModel? {
        return meshConnectionObserver.getSelectedModel()
    }

    internal fun getSelectedElement(): Element? {
        return meshConnectionObserver.getSelectedElement()
    }

    internal fun isConnectedToProxy(): Boolean {
        // Comparing with true turns both a null result and false into false, so callers always get
        // a plain Boolean.
        return meshConnectionObserver.isConnectedToProxy() == true
    }

    internal fun setCurrentNetworkKey(networkKey: String) {
        meshConnectionObserver.setCurrentNetworkKey(networkKey)
    }

    internal fun getCurrentNetworkKey(): NetworkKey? {
        return meshConnectionObserver.getCurrentNetworkKey()
    }

    internal fun getCurrentNetworkKeyStr(): String? {
        return meshConnectionObserver.getCurrentNetworkKeyStr()
    }

    internal fun deleteCurrentMeshNetwork(callback: BooleanCallback?) {
        meshConnectionObserver.deleteCurrentMeshNetwork(callback)
    }


    internal fun exportMeshNetwork(callback: NetworkExportUtils.NetworkExportCallbacks) {
        meshConnectionObserver.exportMeshNetwork(callback)
    }

    internal fun importMeshNetworkJson(json: String, mapCallback: StringCallback) {
        // Unlike export, import also passes this service to the observer along with the JSON and
        // the callback.
        meshConnectionObserver.importMeshNetworkJson(json, mapCallback, this)
    }

    /**
     * Registers the message observer before the connection observer. It is called only from
     * onCreate, after both fields are assigned.
     */
    private fun setObserver() {
        //设置 message observer
        meshMessageObserver.observeReceiverMsg(this)
        //设置 connection observer
        meshConnectionObserver.setObserver(this)
    }

    internal fun isScanning(): Boolean {
        return meshConnectionObserver.isScanning()
    }

    inner class MeshServiceBinder : Binder() {
        /**
         * Hands back the outer service instance, so bound clients call the forwarding methods
         * above directly.
         */
        fun getService(): MxMeshService { // 返回当前BindService的实例，我们可以通过这个实例来调用各种公用方法
            return this@MxMeshService
        }
    }

    /**
     * Allocates a provisioner with default address range
     */
    fun allocateDefaultProvisionerBigAddressRange() {
        meshConnectionObserver.allocateDefaultProvisionerBigAddressRange()
    }


    internal fun clearGatt() {
        meshConnectionObserver.clearGatt()
    }


}
