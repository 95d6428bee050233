package qk.sdk.mesh.meshsdk.mesh

import android.content.Context

import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.LegacyBleManager

/**
 * This class extends Nordic's [LegacyBleManager] class.
 *
 */
abstract class LoggableBleManager<T : BleManagerCallbacks>
/**
 * Constructor. All classes derived from [LoggableBleManager] should implement custom constructor with
 * [Context] as parameter.
 *
 * @param context the context used for Bluetooth LE communication.
 */
    (context: Context) : LegacyBleManager<T>(context)
