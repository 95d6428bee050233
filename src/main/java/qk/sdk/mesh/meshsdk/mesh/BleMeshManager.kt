/*
 * Manages a GATT link to a Bluetooth mesh node through Nordic's BLE library. During discovery it
 * picks the proxy or provisioning service and caches their Data In/Out characteristics. On
 * initialization it raises the MTU and routes notifications from the output characteristics to the
 * callbacks, together with the usable packet size. sendPdu only writes after onDeviceReady has set
 * isDeviceReady, and it picks the target characteristic from the PDU's first byte. On disconnect
 * the MTU and all cached characteristics are reset, so a new discovery must run before the next
 * send.
 */
package qk.sdk.mesh.meshsdk.mesh

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

import java.util.Deque
import java.util.LinkedList
import java.util.UUID

import no.nordicsemi.android.ble.LegacyBleManager
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.callback.DataSentCallback

import qk.sdk.mesh.meshsdk.util.LogUtil

class BleMeshManager(context: Context) : LegacyBleManager<BleMeshManagerCallbacks>(context) {
    private val TAG = "BleMeshManager"

    /**
     * Safe cast: if the system service is not a BluetoothManager this stays null, and
     * getDeviceStatus then logs null instead of a state.
     */
    private val mBluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    /**
     * 是否重置过节点
     */
    var mNodeReset: Boolean = false

    /**
     * Set during service discovery: true only when the proxy service is present without the
     * provisioning service. Cleared again on disconnect.
     */
    var isProvisioningComplete = false

    /**
     * 标记设备连接
     */
    var isDeviceReady = false

    /**
     * Captured in initGatt and only used by clearGatt to close the connection.
     */
    private var mBluetoothGatt: BluetoothGatt? = null

    /*发送数据通道*/
    var mSendDataInCharacteristic: BluetoothGattCharacteristic? = null

    /*接收数据通道*/
    var mReviceDataOutCharacteristic: BluetoothGattCharacteristic? = null

    /*  Unacknowledged Provisioning Messages to or from a Bluetooth mesh node shall
    use the Mesh Provisioning Data In (0x2ADB) characteristic and the Mesh
    Provisioning Data Out (0x2ADC) characteristic, respectively*/
    var mMeshProvisioningDataInCharacteristic: BluetoothGattCharacteristic? = null
    var mMeshProvisioningDataOutCharacteristic: BluetoothGattCharacteristic? = null

    /* Mesh Proxy Data PDUs are transported between a Bluetooth mesh node and
    mesh proxy Client using the Mesh Proxy Data In (0x2ADD) characteristic
    and the Mesh Proxy Data Out (0x2ADE) characteristic */
    var mMeshProxyDataInCharacteristic: BluetoothGattCharacteristic? = null
    var mMeshProxyDataOutCharacteristic: BluetoothGattCharacteristic? = null

    override fun getGattCallback(): BleManagerGattCallback {
        return GCall()
    }

    /**
     * The cache is cleared for unprovisioned nodes or after setClearCacheRequired. The reset flag
     * is consumed here, so one request triggers one clear. Example: a provisioned node with no
     * reset returns false.
     */
    override fun shouldClearCacheWhenDisconnected(): Boolean {
        val isClearRequired = !isProvisioningComplete || mNodeReset
        mNodeReset = false
        return isClearRequired
    }

    fun setClearCacheRequired() {
        this.mNodeReset = true
    }


    /**
     * PDUs are dropped without notice until onDeviceReady has run, and again after a disconnect.
     */
    fun sendPdu(pdu: ByteArray) {
        LogUtil.d(TAG, "sendPdu isDeviceReady:$isDeviceReady")
        if (!isDeviceReady) return
        val writeCallback =
            DataSentCallback { device, data ->
                mCallbacks.onDataSent(
                    device,
                    maximumPacketSize,
                    data.value ?: byteArrayOf(0x00)
                )
            }
        // A first byte of 0x03 selects provisioning Data In, and any other value selects proxy
        // Data In. An empty array throws here.
        val dataInCharacteristic: BluetoothGattCharacteristic? =
            if (pdu[0] == 0x03.toByte()) mMeshProvisioningDataInCharacteristic
            else mMeshProxyDataInCharacteristic
        // If the chosen characteristic was not discovered, nothing is written and no callback
        // fires.
        dataInCharacteristic?.let {
            // split() lets the library break the PDU into packets that fit the negotiated MTU. The
            // callback reports maximumPacketSize and the sent bytes, or a single zero byte when
            // the value is null.
            writeCharacteristic(it, pdu).split().with(writeCallback).enqueue()
        }
    }

    /**
     * Unlike sendPdu, this writes to mSendDataInCharacteristic without checking isDeviceReady. The
     * caller supplies the sent callback.
     */
    fun send(msg: ByteArray, mWriteCommandCallback: DataSentCallback) {
        writeCharacteristic(mSendDataInCharacteristic, msg).split().with(mWriteCommandCallback)
            .enqueue()
    }

    /**
     * Subtracts the 3-byte ATT header: MTU 517 gives 514, and the default 23 gives 20.
     */
    val maximumPacketSize: Int
        get() = mtu - 3

    /**
     * Bitmask test on the characteristic's property flags; a nonzero result means the flag is set.
     */
    private fun hasWriteNoResponseProperty(characteristic: BluetoothGattCharacteristic): Boolean {
        val rxProperties = characteristic.properties
        return rxProperties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0
    }

    private fun hasNotifyProperty(characteristic: BluetoothGattCharacteristic): Boolean {
        val txProperties = characteristic.properties
        return txProperties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0
    }

    /**
     * Lifecycle hooks run by the library: service check, then initialization, ready, and finally
     * disconnect.
     */
    private inner class GCall : BleManagerGattCallback() {

        /**
         * The proxy service is required, or else the provisioning service of an unprovisioned
         * node. If the provisioning service is also present, the node is still unprovisioned.
         * Returns true only if the chosen service's Data Out can notify and its Data In accepts
         * write-without-response.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            val proxyService = gatt.getService(MESH_PROXY_UUID)
            if (proxyService != null) {
                isProvisioningComplete = true
                mMeshProxyDataInCharacteristic = proxyService.getCharacteristic(MESH_PROXY_DATA_IN)
                mMeshProxyDataOutCharacteristic =
                    proxyService.getCharacteristic(MESH_PROXY_DATA_OUT)
                val provisioningService = gatt.getService(MESH_PROVISIONING_UUID)
                if (provisioningService != null) {
                    // The provisioning service overrides the flag set just above, so a node
                    // exposing both services counts as unprovisioned.
                    isProvisioningComplete = false
                    mMeshProvisioningDataInCharacteristic =
                        provisioningService.getCharacteristic(MESH_PROVISIONING_DATA_IN)
                    mMeshProvisioningDataOutCharacteristic =
                        provisioningService.getCharacteristic(MESH_PROVISIONING_DATA_OUT)
                }
                // If either proxy characteristic is missing, control falls through to the final
                // return false.
                if (mMeshProxyDataInCharacteristic != null && mMeshProxyDataOutCharacteristic != null) {
                    val rxCharacteristic = mMeshProxyDataOutCharacteristic
                    val hasNotifyProperty = hasNotifyProperty(rxCharacteristic!!)
                    if (hasNotifyProperty) {
                        val txCharacteristic = mMeshProxyDataInCharacteristic
                        return hasWriteNoResponseProperty(txCharacteristic!!)
                    }
                }
            } else {
                // A node without either mesh service is rejected, and no characteristic fields are
                // touched.
                val provisioningService = gatt.getService(MESH_PROVISIONING_UUID) ?: return false
                isProvisioningComplete = false
                mMeshProvisioningDataInCharacteristic =
                    provisioningService.getCharacteristic(MESH_PROVISIONING_DATA_IN)
                mMeshProvisioningDataOutCharacteristic =
                    provisioningService.getCharacteristic(MESH_PROVISIONING_DATA_OUT)
                val rxCharacteristic = mMeshProvisioningDataOutCharacteristic ?: return false
                val txCharacteristic = mMeshProvisioningDataInCharacteristic ?: return false
                return hasNotifyProperty(rxCharacteristic) && hasWriteNoResponseProperty(txCharacteristic)
            }
            return false
        }

        override fun initialize() {
            // Asks for the largest MTU. The link may settle on less, which then lowers
            // maximumPacketSize.
            requestMtu(MTU_SIZE_MAX).enqueue()
            val proCallback =
                DataReceivedCallback { device, data ->
                    mCallbacks.onDataReceived(
                        device,
                        maximumPacketSize,
                        data.value ?: byteArrayOf(0x00)
                    )
                }

            val meshProvOutCharacteristic = mMeshProvisioningDataOutCharacteristic
            val meshProxyDataOut = mMeshProxyDataOutCharacteristic
            val reviceOut = mReviceDataOutCharacteristic

            // All output characteristics share one callback, so the receiver cannot tell which
            // characteristic delivered a PDU.
            setNotificationCallback(meshProvOutCharacteristic).with(proCallback)
            setNotificationCallback(meshProxyDataOut).with(proCallback)
            setNotificationCallback(reviceOut).with(proCallback)
            enableNotifications(meshProvOutCharacteristic).enqueue()
            enableNotifications(meshProxyDataOut).enqueue()
            enableNotifications(reviceOut).enqueue()  //接收的数据中转通道
        }


        /**
         * Legacy initialization queue: keeps the GATT handle for clearGatt, then queues an MTU
         * request, reads, and a notification enable.
         */
        override fun initGatt(gatt: BluetoothGatt): Deque<Request> {
            mBluetoothGatt = gatt
            val requests: Deque<Request> = LinkedList()
            requests.add(Request.newMtuRequest(MTU_SIZE_MAX))
            requests.add(Request.newReadRequest(mSendDataInCharacteristic))
            requests.add(Request.newReadRequest(mReviceDataOutCharacteristic))
            //enable notification /indication
            requests.add(Request.newEnableNotificationsRequest(mReviceDataOutCharacteristic))
            return requests
        }


        override fun onDeviceDisconnected() {
            LogUtil.d(TAG, "===>-mesh-蓝牙层-设备断开连接了")
            // Resets the library's MTU to 23, so maximumPacketSize reports 20 until it is
            // renegotiated.
            overrideMtu(MTU_SIZE_DEFAULT)
            isDeviceReady = false
            isProvisioningComplete = false
            mMeshProvisioningDataInCharacteristic = null
            mMeshProvisioningDataOutCharacteristic = null
            mMeshProxyDataInCharacteristic = null
            mMeshProxyDataOutCharacteristic = null
            mSendDataInCharacteristic = null
            mReviceDataOutCharacteristic = null
        }

        override fun onDeviceReady() {
            // The flag is set before the base call, so code reacting to readiness can already
            // send.
            isDeviceReady = true
            super.onDeviceReady()
        }

        override fun onServicesInvalidated() {
        }
    }

    /**
     * Has no effect if initGatt never ran, because the handle is still null.
     */
    fun clearGatt() {
        mBluetoothGatt?.close()
    }

    /**
     * Only logs the GATT connection state and returns nothing.
     */
    fun getDeviceStatus(bluetoothDevice: BluetoothDevice) {
        LogUtil.d(TAG, "===>-mesh-获取蓝牙连接状态:${mBluetoothManager?.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)}")
    }


    companion object {
        /**
         * 517 is the largest ATT MTU BLE allows, and 23 is the default before negotiation.
         */
        private const val MTU_SIZE_MAX = 517
        private const val MTU_SIZE_DEFAULT = 23

        /**
         * 0x1827 is the standard Mesh Provisioning service, in the Bluetooth base UUID form.
         */
        val MESH_PROVISIONING_UUID = UUID.fromString("00001827-0000-1000-8000-00805F9B34FB")
        val PRIMARY_SERVICE = UUID.fromString("00000922-0000-1000-8000-00805F9B34FB")
        val SEND_UUID = UUID.fromString("0000FED7-0000-1000-8000-00805F9B34FB")
        val RECEIVE_UUID = UUID.fromString("0000FED8-0000-1000-8000-00805F9B34FB")
        private val MESH_PROVISIONING_DATA_IN =
            UUID.fromString("00002ADB-0000-1000-8000-00805F9B34FB")
        private val MESH_PROVISIONING_DATA_OUT =
            UUID.fromString("00002ADC-0000-1000-8000-00805F9B34FB")

        /**
         * 0x1828 is the standard Mesh Proxy service, with Data In and Data Out at 0x2ADD and
         * 0x2ADE.
         */
        val MESH_PROXY_UUID = UUID.fromString("00001828-0000-1000-8000-00805F9B34FB")
        private val MESH_PROXY_DATA_IN = UUID.fromString("00002ADD-0000-1000-8000-00805F9B34FB")
        private val MESH_PROXY_DATA_OUT = UUID.fromString("00002ADE-0000-1000-8000-00805F9B34FB")
    }

}
