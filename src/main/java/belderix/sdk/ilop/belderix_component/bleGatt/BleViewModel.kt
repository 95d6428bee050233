/*
 * Links an H5 panel to one BLE device through BleMeshManager. startScran starts a scan filtered on
 * the MAC; the first matching result stops the scan and connects, and onDeviceReady reports it as
 * connected. writeData splits outgoing data into packets through RandomUtils. onDataReceived
 * collects incoming payloads in received until a packet with a closing header arrives, then
 * reports the whole message.
 */
package belderix.sdk.ilop.belderix_component.bleGatt

import android.bluetooth.BluetoothDevice
import android.content.Context
import belderix.sdk.ilop.belderix_component.utils.RandomUtils
import com.alibaba.fastjson.JSONObject
import java.io.ByteArrayOutputStream
import no.nordicsemi.android.ble.callback.DataSentCallback
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import qk.sdk.mesh.meshsdk.mesh.BleMeshManager
import qk.sdk.mesh.meshsdk.mesh.BleMeshManagerCallbacks
import qk.sdk.mesh.meshsdk.util.LogUtil

/**
 * Plain GATT link to one device (by MAC) for an H5 panel. Every event reaches callback as JSON
 * {"code":..,"data":..}: code 1 connected, 0 disconnected, 200 a received message (its text),
 * -1 an error.
 */
class BleViewModel(
    private val bleMeshManager: BleMeshManager,
    private val context: Context,
    private val callback: Callback<String>,
) : BleMeshManagerCallbacks {
    private val TAG = "BleViewModel"
    /**
     * Compared to scan results ignoring case, so "aa:bb:.." matches "AA:BB:..".
     */
    private var targetMac: String? = null
    /**
     * Set only after a scan has actually started, so stopScan never calls stop for a scan that
     * failed to start.
     */
    private var scanning = false
    /**
     * Collects payloads across packets; it is reset when a message is complete and when a link
     * becomes ready.
     */
    private val received = ByteArrayOutputStream()

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (result.device.address.equals(targetMac, true)) {
                // Stopping before connecting keeps further results for the same device from
                // starting a second connect.
                stopScan()
                connect(result.device)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // Cleared so a later stopScan does not try to stop a scan that has already failed.
            scanning = false
            report(-1, "scan failed:$errorCode")
        }
    }

    init {
        bleMeshManager.setGattCallbacks(this)
    }

    fun startScran(mac: String) {
        // Stopping first lets a second call replace a running scan rather than run two scans at
        // once.
        stopScan()
        targetMac = mac
        // The filter is given the address in upper case, while onScanResult compares without
        // regard to case.
        val filters = listOf(ScanFilter.Builder().setDeviceAddress(mac.uppercase()).build())
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback)
            scanning = true
        } catch (e: Exception) {
            // A scan that fails to start is reported as code -1, and scanning stays false.
            report(-1, e.message)
        }
    }

    fun stopScan() {
        if (scanning) {
            scanning = false
            try {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback)
            } catch (e: Exception) {
                LogUtil.d(TAG, "stopScan:${e.message}")
            }
        }
    }

    private fun connect(device: BluetoothDevice) {
        // Up to 3 retries, 200 ms apart; success shows up later as onDeviceReady, failures as
        // onError.
        bleMeshManager.connect(device).retry(3, 200).enqueue()
    }

    /**
     * Sends data split into packets that fit the link's MTU, each with its header byte.
     */
    fun writeData(data: ByteArray) {
        // Packet size is the manager's maximum at call time; each packet is sent as RandomUtils
        // produces it, and the send result is ignored.
        RandomUtils.StringToByte(data, 1, bleMeshManager.maximumPacketSize, object : ByteUtilCallBack {
            override fun onResult(result: ByteArray, type: String) {
                bleMeshManager.send(result, DataSentCallback { _, _ -> })
            }
        })
    }

    fun disconnect() {
        bleMeshManager.disconnect().enqueue()
    }

    private fun report(code: Int, data: String?) {
        val json = JSONObject()
        json["code"] = code
        json["data"] = data
        // For example, a ready link gives {"code":1,"data":"AA:BB:CC:DD:EE:FF"}.
        callback.call(json.toJSONString())
    }

    /**
     * Packets start with a header byte: 0x1X/0x2X open or continue a message, anything else ends
     * it.
     */
    override fun onDataReceived(bluetoothDevice: BluetoothDevice, mtu: Int, pdu: ByteArray) {
        if (pdu.isEmpty()) return
        // The payload after the header byte is appended before the header is checked, so the
        // closing packet's payload is part of the message.
        received.write(pdu, 1, pdu.size - 1)
        val position = pdu[0].toInt() and 0xF0
        // Only the high nibble counts. Packets 0x10 "ab", 0x21 "cd", 0x30 "ef" give one report
        // "abcdef"; a lone packet with header 0x00 is reported by itself.
        if (position != 0x10 && position != 0x20) {
            report(200, String(received.toByteArray()))
            received.reset()
        }
    }

    override fun onDataSent(device: BluetoothDevice, mtu: Int, pdu: ByteArray) {}

    override fun onDeviceConnecting(device: BluetoothDevice) {}

    override fun onDeviceConnected(device: BluetoothDevice) {}

    override fun onDeviceDisconnecting(device: BluetoothDevice) {}

    /**
     * Disconnect and link loss both report code 0 with the address; a partial message stays in
     * received until the next ready link resets it.
     */
    override fun onDeviceDisconnected(device: BluetoothDevice) {
        report(0, device.address)
    }

    override fun onLinkLossOccurred(device: BluetoothDevice) {
        report(0, device.address)
    }

    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {}

    override fun onDeviceReady(device: BluetoothDevice) {
        // Drops any partial message left over from the previous link.
        received.reset()
        report(1, device.address)
    }

    override fun onBondingRequired(device: BluetoothDevice) {}

    override fun onBonded(device: BluetoothDevice) {}

    override fun onBondingFailed(device: BluetoothDevice) {}

    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
        // Only the message is passed on; errorCode is not included in the report.
        report(-1, message)
    }

    override fun onDeviceNotSupported(device: BluetoothDevice) {
        report(-1, "device not supported")
    }
}
