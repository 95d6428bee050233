/*
 * Wraps one NrfMeshManager behind IMeshConnection and turns its LiveData streams into calls on the
 * SDK's callback objects. Callers hand in a ConnectCallback, ScanCallback or StringCallback, which
 * is kept in a field and called from observers tied to a LifecycleOwner; setting a field to null
 * stops the forwarding without removing the observer. The connection, node-update and device-ready
 * observers are attached only in setObserver, so it has to be called for connect results to reach
 * mConnectCallback. Provisioning runs off the unprovisioned-node LiveData: identifyNode leads to a
 * capabilities update, and the observer then assigns an address and starts provisioning once per
 * connection, guarded by isProvisioningStarted. The chosen network key is cached in
 * mCurrentNetworkKey and kept as a hex string in MxMeshService.currentNetKey.
 */
package qk.sdk.mesh.meshsdk.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import java.util.ArrayList
import java.util.UUID

import no.nordicsemi.android.meshprovisioner.AllocatedUnicastRange
import no.nordicsemi.android.meshprovisioner.MeshManagerApi
import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.NetworkKey
import no.nordicsemi.android.meshprovisioner.provisionerstates.UnprovisionedMeshNode
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.MeshModel
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode
import no.nordicsemi.android.meshprovisioner.utils.AuthenticationOOBMethods

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.bean.CommonErrorMsg
import qk.sdk.mesh.meshsdk.bean.ERROR_MSG_UNICAST_UNABLED
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.scan.ScannerStateLiveData
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.ConnectCallback
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.callback.mesh.IMeshConnection
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager
import qk.sdk.mesh.meshsdk.mesh.NrfMeshManager
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils

class MeshConnectionObserver(context:Context) : IMeshConnection {
    private val TAG = "MeshConnectionObserver"
    /**
     * Posts observer removal to the main thread, because LiveData.removeObservers throws
     * IllegalStateException when called from any other thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var mNrfMeshManager: NrfMeshManager;
    /**
     * Shared target of the three connection observers; while null, their events are dropped.
     */
    internal var mConnectCallback: ConnectCallback? = null
    internal var mScanCallback: ScanCallback? = null
    /**
     * Cached selected key, handed to NrfMeshManager.startScan; set by setCurrentNetworkKey or
     * filled lazily by the two getters.
     */
    internal var mCurrentNetworkKey: NetworkKey? = null
    init {
        // Each instance builds its own manager stack from the same context, so the scan,
        // connection and network state all live inside this one NrfMeshManager.
        mNrfMeshManager= NrfMeshManager(context,MeshManagerApi(context),BleMeshManager(context))
        Log.i("MeshConnectionObserver", "MeshConnectionObserver create, nrfMeshManager create")
    }

    override fun getNrfMeshManager(): NrfMeshManager {
        return mNrfMeshManager
    }

    /**
     * Stops the scan before disconnecting; both clear their callback field right away and remove
     * observers through a posted task.
     */
    override fun release(lifecycleOwner: LifecycleOwner) {
        stopScan(lifecycleOwner)
        disConnect(lifecycleOwner)
    }

    override fun startScan(filterUuid: UUID?, scanCallback: ScanCallback?,lifecycleOwner: LifecycleOwner) {
        mScanCallback = scanCallback
        val mScannerState = mNrfMeshManager.scannerState

        // A new anonymous observer is added on every call; all of them stay until stopScan removes
        // every scannerState observer of this owner. Only the Bluetooth-off state is reported, and
        // it goes to whatever mScanCallback holds at that moment.
        mScannerState?.observe(lifecycleOwner, object : Observer<ScannerStateLiveData> {
            override fun onChanged(scannerStateLiveData: ScannerStateLiveData) {
                when {
                    !scannerStateLiveData.isBluetoothEnabled -> {
                        if (null != mScanCallback) mScanCallback!!.onError(
                            CallbackMsg(MeshConstants.ConnectState.BLE_NOT_AVAILABLE.code, MeshConstants.ConnectState.BLE_NOT_AVAILABLE.msg))
                    }
                }
            }

        })
         // The scan starts only when a callback was given; the argument is passed, not the field,
         // so a later stopScan that nulls the field does not detach it from the manager.
         if(scanCallback!=null) mNrfMeshManager.startScan(filterUuid,scanCallback,mCurrentNetworkKey)
    }

    override fun stopScan(lifecycleOwner: LifecycleOwner) {
        // Cleared before the scan stops so that a late Bluetooth-off change is not reported to the
        // old caller.
        mScanCallback=null
        mNrfMeshManager.stopScan()
        // Removal is queued, so observers may still get one delivery after stopScan returns.
        handler.post(object : Runnable {
            override fun run() {
                mNrfMeshManager.scannerResults?.removeObservers(lifecycleOwner)
                mNrfMeshManager.scannerState?.removeObservers(lifecycleOwner)
            }
        })

    }


    private var mBleConnectStatusObserver: Observer<CallbackMsg> =  object : Observer<CallbackMsg> {
        // Passes every connection-state message on unchanged.
        override fun onChanged(callbackMsg: CallbackMsg) {
            //Forward the connection state to the connect callback
            if (null != mConnectCallback) mConnectCallback!!.onConnectStateChange(callbackMsg)
            Log.d(TAG,"===>-mesh- mNrfMeshManager.connectionState:"+callbackMsg.msg)
        }
    }
    /**
     * ProvisionedNodes status observer
     */
    private var mProvisionedNodesStatusObserver: Observer<ProvisionedMeshNode> = object : Observer<ProvisionedMeshNode> {
        // The node value is ignored; each update reaches the callback as a
        // CONNECT_PROVISIONED_NODE_UPDATE code.
        override fun onChanged(provisionedMeshNode: ProvisionedMeshNode?) {
            if (null != mConnectCallback) mConnectCallback!!.onConnectStateChange(CallbackMsg(
                    CommonErrorMsg.CONNECT_PROVISIONED_NODE_UPDATE.code, CommonErrorMsg.CONNECT_PROVISIONED_NODE_UPDATE.msg))
        }
    }
    /**
     * Device connection signal for provisioned mesh node status observer
     */
    private var mDeviceReadySatusObserver: Observer<Void> = object : Observer<Void> {
        // The event carries no data, so readiness is read from bleMeshManager at delivery time,
        // and onConnect fires only when it reports ready.
        override fun onChanged(avoid: Void?) {
            val bleMeshManager:BleMeshManager? = mNrfMeshManager?.bleMeshManager
             if(bleMeshManager!=null&&bleMeshManager.isDeviceReady){
                 Log.d(TAG, "===>-mesh-connect设备已准备就绪")
                 if (null != mConnectCallback) mConnectCallback!!.onConnect()
             }else{
                 LogUtil.d(TAG,"===>-mesh-connect result:${mNrfMeshManager?.bleMeshManager?.isDeviceReady}")

             }
        }
    }
    /**
     * Only writes a log line; the observers that feed mConnectCallback are attached in
     * setObserver.
     */
    override fun setConnectObserver() {
        LogUtil.d(TAG, "===>-mesh- 开始监听蓝牙连接状态回调")
    }

    override fun stopConnect() {
        mConnectCallback=null
    }

    override fun getConnectedDevice(): ExtendedBluetoothDevice? {
        return mNrfMeshManager.mConnectDevice
    }

    override fun setConnectCallback(callback: ConnectCallback?) {
        mConnectCallback=callback
        setConnectObserver()
    }

    /**
     * The callback is stored before connecting, so state changes that arrive during the connect go
     * to this caller.
     */
    override fun connect(context: Context, device: ExtendedBluetoothDevice, connectToNetwork: Boolean, connectCallback: ConnectCallback?) {
        mConnectCallback=connectCallback
        setConnectObserver()
        mNrfMeshManager.connect(context,device,connectToNetwork)
    }

    /**
     * Clears the callback first so that the disconnect itself is not reported, and resets the
     * provisioning flag so the next startProvisioning can provision again.
     */
    override fun disConnect(lifecycleOwner: LifecycleOwner) {
        stopConnect()
        try {
            handler.post(object : Runnable {
                override fun run() {
                    mNrfMeshManager.unprovisionedMeshNode.removeObservers(lifecycleOwner)
                }
            })
        }
        catch (e:java.lang.IllegalStateException){
            Log.e(TAG, "disConnect", )
            e.printStackTrace()
        }
        mNrfMeshManager.disconnect()
        isProvisioningStarted=false

    }

    /**
     * Same as disConnect but keeps mConnectCallback, so the caller still receives the resulting
     * state changes.
     */
    override fun innerDisConnect(lifecycleOwner: LifecycleOwner) {
        try {
            handler.post(object : Runnable {
                override fun run() {
                    mNrfMeshManager.unprovisionedMeshNode.removeObservers(lifecycleOwner)
                }
            })
        }
        catch (e:java.lang.IllegalStateException){
            Log.e(TAG, "innerDisConnect", )
            e.printStackTrace()
        }

        mNrfMeshManager.disconnect()
        isProvisioningStarted=false
    }
    /**
     * The unprovisioned-node LiveData can emit several times per device; this flag makes
     * meshManagerApi.startProvisioning run at most once until a disconnect resets it.
     */
    private var isProvisioningStarted=false
    override fun startProvisioning(
        device: ExtendedBluetoothDevice,
        networkKey: NetworkKey,
        callback: BaseCallback,
        lifecycleOwner: LifecycleOwner
    ) {
        // The observer is registered before identifyNode, so the capabilities update that
        // identification produces is delivered to it.
        mNrfMeshManager.unprovisionedMeshNode.observe(
            lifecycleOwner
        ,  object: Observer<UnprovisionedMeshNode?>{

            override fun onChanged(provisioningCapabilities: UnprovisionedMeshNode?) {
                if (provisioningCapabilities == null) return
                val capabilities = provisioningCapabilities.provisioningCapabilities
                val meshNetwork = mNrfMeshManager.meshNetworkLiveData?.meshNetwork
                if(capabilities==null)return

                try {
                    if (meshNetwork != null&&!isProvisioningStarted) {
                        // Reserves as many consecutive unicast addresses as the node has elements;
                        // for a 3-element node the returned address is the first of three, taken
                        // from the selected provisioner's range.
                        val address = meshNetwork.nextAvailableUnicastAddress(
                            capabilities.numberOfElements,
                            meshNetwork.selectedProvisioner
                        )
                        // The address is assigned before the OOB check, so it is taken even when
                        // provisioning then does not start.
                        meshNetwork.assignUnicastAddress(address)

                            val value = mNrfMeshManager.unprovisionedMeshNode.value ?: return
                            // Provisioning starts only when the first offered OOB method is
                            // NO_OOB_AUTHENTICATION; in any other case nothing is started and the
                            // callback is not told.
                            if (value.provisioningCapabilities
                                    .availableOOBTypes.size > 0 &&
                                value.provisioningCapabilities.availableOOBTypes[0] ==
                            AuthenticationOOBMethods.NO_OOB_AUTHENTICATION
                        ) {
                            value.nodeName = mNrfMeshManager.meshNetworkLiveData?.nodeName
                            mNrfMeshManager.meshManagerApi?.startProvisioning(value)
                            LogUtil.d(TAG, "开始provisioning")
                            isProvisioningStarted=true
                        }

                    }
                }catch (e:IllegalArgumentException){
                    // When no usable provisioner exists, a new one is generated without retrying
                    // here; the flag is still false, so the next emission runs this path again.
                    mNrfMeshManager.meshManagerApi?.generateProvisioner()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // Only the unicast-exhausted error is reported to the caller; other exceptions
                    // are only printed.
                    if (e.message == ERROR_MSG_UNICAST_UNABLED) {
                        callback.onError(
                            CallbackMsg(
                                CommonErrorMsg.PROVISION_UNICAST_UNABLED.code,
                                CommonErrorMsg.PROVISION_UNICAST_UNABLED.msg
                            )
                        )
                    }
                }finally {

                }

            }

        })
        mNrfMeshManager.identifyNode(device,networkKey)
    }



    override fun getProvisionedNodes(
        callback: ProvisionCallback,
        lifecycleOwner: LifecycleOwner
    ) {
        // Delivers a non-empty current list at once; observe then delivers the current value again
        // once the owner is active, so the callback can get the same list twice.
        if ((mNrfMeshManager.nodes?.value?.size ?: 0) > 0) {
            callback.onProvisionedNodes(mNrfMeshManager.nodes?.value!!)
        }

        mNrfMeshManager.nodes?.observe(lifecycleOwner, object : Observer<ArrayList<ProvisionedMeshNode>> {
            override fun onChanged(provisionedMeshNodes: ArrayList<ProvisionedMeshNode>) {
                 callback.onProvisionedNodes(provisionedMeshNodes)
            }

        })

    }

    override fun deleteNode(
        node: ProvisionedMeshNode,
        callback: ProvisionCallback?
    ) {
        val meshNetwork = mNrfMeshManager.meshNetworkLiveData?.meshNetwork
        var result=false
        if(meshNetwork!=null) {
            // Stays false when no network is loaded, and the callback is still told.
            result= meshNetwork.deleteNode(node)
        }
        if(callback!=null) callback.onNodeDeleted(result,node)
        }



    override fun setSelectedNode(node: ProvisionedMeshNode) {
        mNrfMeshManager.setSelectedMeshNode(node)
    }

    override fun getSelectedNode(): ProvisionedMeshNode? {
        return mNrfMeshManager.mExtendedMeshNode
    }

    override fun getMeshNetwork(): MeshNetwork? {
        return mNrfMeshManager.meshNetworkLiveData?.meshNetwork
    }

    override fun unRegisterConnectListener() {
        mConnectCallback=null

    }

    override fun setSelectedModel(element: Element?, model: MeshModel?) {
        mNrfMeshManager.setSelectedElement(element)
        mNrfMeshManager.setSelectedModel(model)

    }

    override fun getSelectedModel(): MeshModel? {
        return mNrfMeshManager.mSelectedModel
    }

    override fun getSelectedElement(): Element? {
        return mNrfMeshManager.mSelectedElement
    }

    override fun isConnectedToProxy(): Boolean? {
        return mNrfMeshManager.isConnected
    }

    /**
     * Marks exactly the key whose hex form equals the argument as current and sets every other key
     * to 0, then writes each key back with updateNetKey. Given keys A and B with the argument
     * equal to B's hex, A ends at 0 and B at 1. When nothing matches, every key ends at 0 and
     * mCurrentNetworkKey keeps its old value.
     */
    override fun setCurrentNetworkKey(networkKey: String) {
        LogUtil.d(TAG, "setCurrentNetworkKey")
        val networkKeys = mNrfMeshManager?.meshNetworkLiveData?.networkKeys
       if(networkKeys!=null)
       {
           networkKeys.forEach{
               // Plain string equality, so the argument must use the same case and format that
               // bytesToHexString produces.
               if(ByteUtil.bytesToHexString(it.key) == networkKey)
               {
                   mCurrentNetworkKey=it
                   it.isCurrent = 1
                   MxMeshService.currentNetKey=networkKey
               }        else{
                   it.isCurrent = 0
               }
               Log.d(TAG, "setCurrentNetworkKey,isCurrent:${it.isCurrent}");


                   mNrfMeshManager?.meshManagerApi?.meshNetwork?.updateNetKey(it)


           }
       }
    }

    /**
     * Falls back to the hex string in MxMeshService and caches the matching key, so later calls
     * return without scanning the list again.
     */
    override fun getCurrentNetworkKey(): NetworkKey? {
        if (null != mCurrentNetworkKey) return mCurrentNetworkKey
        val networkKeys = mNrfMeshManager?.meshNetworkLiveData?.networkKeys
        if(networkKeys!=null)
        {
            networkKeys.forEach{
                if(ByteUtil.bytesToHexString(it.key) == MxMeshService.currentNetKey)
                {
                    mCurrentNetworkKey=it
                    return it
                }
            }
        }
        return mCurrentNetworkKey

    }

    /**
     * Returns the stored string even when no key in the network matches it; on a match it also
     * runs setCurrentNetworkKey so that the isCurrent flags agree.
     */
    override fun getCurrentNetworkKeyStr(): String? {
        if (null != mCurrentNetworkKey) return ByteUtil.bytesToHexString(mCurrentNetworkKey!!.getKey())
        val key = MxMeshService.currentNetKey
        val networkKeys = mNrfMeshManager?.meshNetworkLiveData?.networkKeys
        networkKeys?.forEach {
            if (key == ByteUtil.bytesToHexString(it.key)) {
                mCurrentNetworkKey = it
                setCurrentNetworkKey(key)
            }
        }
        return key
    }

    override fun deleteCurrentMeshNetwork(callback: BooleanCallback?) {
        mNrfMeshManager.deleteCurrentMeshNetwort()
        // Reports true without checking the outcome of the delete.
        if (null != callback) callback.onResult(true)

    }

    override fun exportMeshNetwork(callback: NetworkExportUtils.NetworkExportCallbacks) {
        mNrfMeshManager.exportMeshNetwork(callback)
    }
    /**
     * The callback is stored before the import starts and the observer is attached afterwards;
     * LiveData still delivers the latest import state to the new observer.
     */
    override fun importMeshNetworkJson(json: String, mapCallback: StringCallback?, lifecycleOwner: LifecycleOwner) {
        mImportCallBack = mapCallback
        mNrfMeshManager.importMeshNetworkJson(json)
        mNrfMeshManager.mNetworkImportState?.observe(lifecycleOwner, mImportObserver)
    }

    var mImportObserver :Observer<String> = object: Observer<String>{
        // Clears the callback after the first message, so each import reports only once.
        override fun onChanged(s: String?) {
            if(mImportCallBack!=null) mImportCallBack!!.onResultMsg(s!!);
            mImportCallBack=null;
        }
    }
    var mImportCallBack: StringCallback? = null
    /**
     * Removing each shared observer before adding it again keeps it registered only once, and
     * avoids the IllegalArgumentException that LiveData throws when the same observer is added
     * with a different owner.
     */
    override fun setObserver(lifecycleOwner: LifecycleOwner) {
        mNrfMeshManager.connectionState?.removeObserver(mBleConnectStatusObserver)
        mNrfMeshManager.provisionedNodes?.removeObserver(mProvisionedNodesStatusObserver)
        mNrfMeshManager.isDeviceReady?.removeObserver(mDeviceReadySatusObserver)
        mNrfMeshManager.connectionState?.observe(lifecycleOwner, mBleConnectStatusObserver)
        mNrfMeshManager.provisionedNodes?.observe(lifecycleOwner, mProvisionedNodesStatusObserver)
        mNrfMeshManager.isDeviceReady?.observe(lifecycleOwner, mDeviceReadySatusObserver);
    }

    override fun isScanning(): Boolean {
        return mNrfMeshManager.isScanning
    }

    override fun clearGatt() {
        mNrfMeshManager.clearGatt()
    }

    override fun allocateDefaultProvisionerBigAddressRange() {
        // Replaces the selected provisioner's ranges with one range covering the whole mesh
        // unicast space, 0x0001 to 0x7FFF; with no network or provisioner, nothing changes.
        val provisioner=mNrfMeshManager.meshManagerApi?.meshNetwork?.selectedProvisioner
        provisioner?.setAllocatedUnicastRanges(listOf(AllocatedUnicastRange(0x0001, 0x7FFF)))

    }


}
