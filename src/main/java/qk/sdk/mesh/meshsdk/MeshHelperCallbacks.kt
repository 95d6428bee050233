/*
 * Internal factories that turn caller arguments into the concrete scan, connection, provisioning,
 * key and message callback objects, so callers depend only on these functions. Most just forward
 * their arguments to a constructor. Two return shared objects instead of new instances, and the
 * application-key factory wraps its result map first.
 */
package qk.sdk.mesh.meshsdk

import kotlin.jvm.internal.Ref
import no.nordicsemi.android.meshprovisioner.ApplicationKey
import no.nordicsemi.android.meshprovisioner.transport.Element
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.callback.BaseCallback
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.callback.MeshCallback
import qk.sdk.mesh.meshsdk.callback.ProvisionCallback
import qk.sdk.mesh.meshsdk.callback.ScanCallback

// The callbacks and observers MeshHelper hands to the service, one factory each.

internal fun startScanCallback(scanCallback: ScanCallback?): ScanCallback = StartScanCallback(scanCallback)

internal fun connectAndProvisionCallback(device: ExtendedBluetoothDevice, callback: MapCallback) =
    ConnectAndProvisionCallback(device, callback)

internal fun bindAppKeyCallback(uuid: String, callback: BooleanCallback) = BindAppKeyCallback(uuid, callback)

internal fun listenerConnectionStateObserver(callback: MapCallback) = ListenerConnectionStateObserver(callback)

/**
 * Returns the one shared object rather than a new instance; getCompositionDataOnSubscribe does the
 * same.
 */
internal fun deleteProvisionNodeOnSubscribe() = DeleteProvisionNodeSubscribe

internal fun deleteProvisionNodeAction(node: ProvisionedMeshNode?, callback: ProvisionCallback?) =
    DeleteProvisionNodeAction(node, callback)

internal fun getCompositionDataOnSubscribe() = GetCompositionDataSubscribe

internal fun getCompositionDataAction(method: String, callback: MeshCallback) = GetCompositionDataAction(method, callback)

internal fun addApplicationKeyForNodeCallback(
    applicationKey: ApplicationKey,
    callback: BaseCallback,
    result: HashMap<String, Any>
): MeshCallback {
    // The caller's map itself, not a copy, goes into a Ref.ObjectRef, the holder Kotlin uses for
    // captured mutable variables, and the callback receives that holder.
    val map = Ref.ObjectRef<HashMap<String, Any>>()
    map.element = result
    return AddApplicationKeyCallback(applicationKey, callback, map)
}

internal fun bindKeyConsumer(appKeyIndex: Int) = BoundAppKeyIndexSetter<Int, Element>(appKeyIndex)

internal fun sendGroupMessageCallback(hex: String, opcode: String, srcUUID: String?, sendCount: Int, groupAdd: Int) =
    SendGroupMessageCallback(hex, opcode, srcUUID, sendCount, groupAdd)
