/*
 * Declares the connection side of the mesh SDK: scanning for devices, connecting and
 * disconnecting, provisioning, and managing the stored mesh network with its nodes and keys. Many
 * operations take a LifecycleOwner alongside a callback, and their results come back through the
 * callback types rather than as return values. Selection state is kept through paired calls:
 * setSelectedNode with getSelectedNode, and setSelectedModel, which sets an element and a model
 * together, with getSelectedElement and getSelectedModel.
 */
package qk.sdk.mesh.meshsdk.callback.mesh

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import java.util.UUID

import no.nordicsemi.android.meshprovisioner.MeshNetwork
import no.nordicsemi.android.meshprovisioner.NetworkKey
import no.nordicsemi.android.meshprovisioner.transport.Element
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
import qk.sdk.mesh.meshsdk.util.NetworkExportUtils

interface IMeshConnection {

    fun getNrfMeshManager(): NrfMeshManager

    fun innerDisConnect(lifecycleOwner: LifecycleOwner)

    fun stopConnect()

    fun getConnectedDevice(): ExtendedBluetoothDevice?

    fun setConnectObserver()

    fun disConnect(lifecycleOwner: LifecycleOwner)

    //组网
    fun startProvisioning(
        unprovisionedBluetoothDevice: ExtendedBluetoothDevice,
        mNetworkKey: NetworkKey,
        callback: BaseCallback,
        lifecycleOwner: LifecycleOwner
    )

    /**
     * The result is nullable, so callers must handle null as well as true and false.
     */
    fun isConnectedToProxy(): Boolean?

    fun allocateDefaultProvisionerBigAddressRange()

    /**
     * Both the service filter and the scan callback may be null.
     */
    fun startScan(
        serviceUUID: UUID?,
        scanCallback: ScanCallback?,
        lifecycleOwner: LifecycleOwner
    )

    fun stopScan(lifecycleOwner: LifecycleOwner)

    fun isScanning(): Boolean

    /**
     * The network arrives as a JSON string, and the outcome is reported through the StringCallback
     * parameter.
     */
    fun importMeshNetworkJson(
        stringData: String,
        mapCallback: StringCallback?,
        lifecycleOwner: LifecycleOwner
    )

    fun getMeshNetwork(): MeshNetwork?

    fun deleteNode(node: ProvisionedMeshNode, provisionCallback: ProvisionCallback?)

    fun getProvisionedNodes(
        provisionCallback: ProvisionCallback,
        lifecycleOwner: LifecycleOwner
    )

    /**
     * The callback is nullable, so deletion can be requested without waiting for a result.
     */
    fun deleteCurrentMeshNetwork(callback: BooleanCallback?)

    fun clearGatt()

    fun exportMeshNetwork(callbacks: NetworkExportUtils.NetworkExportCallbacks)

    fun getCurrentNetworkKey(): NetworkKey?

    fun getCurrentNetworkKeyStr(): String?

    fun setSelectedNode(node: ProvisionedMeshNode)

    fun getSelectedNode(): ProvisionedMeshNode?

    fun getSelectedModel(): MeshModel?
    fun getSelectedElement(): Element?

    fun setSelectedModel(element: Element?, model: MeshModel?)

    fun setCurrentNetworkKey(networkKey: String)

    /**
     * Takes a LifecycleOwner, the same type that setObserver binds its observers to.
     */
    fun release(lifecycleOwner: LifecycleOwner)

    fun setConnectCallback(connectCallback: ConnectCallback?)

    /**
     * The observers are bound to the lifecycle owner.
     */
    fun setObserver(lifecycleOwner: LifecycleOwner)

    fun unRegisterConnectListener()

    /**
     * Takes an application Context rather than a LifecycleOwner, unlike scanning and provisioning.
     */
    fun connect(
        applicationContext: Context,
        device: ExtendedBluetoothDevice,
        connectToNetwork: Boolean,
        connectCallback: ConnectCallback?
    )
}
