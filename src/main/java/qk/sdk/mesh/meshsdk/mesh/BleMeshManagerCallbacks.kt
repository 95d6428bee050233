package qk.sdk.mesh.meshsdk.mesh

import android.bluetooth.BluetoothDevice

import no.nordicsemi.android.ble.BleManagerCallbacks

/**
 * Bluetooth Mesh callbacks
 *
 */
interface BleMeshManagerCallbacks : BleManagerCallbacks {

    /**
     * Callback called when provisioning PDU was received
     *
     * @param mtu PDU MTU
     * @param pdu Provisioning PDU
     */
    fun onDataReceived(bluetoothDevice: BluetoothDevice, mtu: Int, pdu: ByteArray)

    /**
     * Callback called when provisioning PDU was sent
     *
     * @param mtu PDU MTU
     * @param pdu Provisioning PDU
     */
    fun onDataSent(device: BluetoothDevice, mtu: Int, pdu: ByteArray)

}
