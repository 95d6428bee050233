/*
 * Sends Wi-Fi credentials to a mesh device by uuid and reports progress through LinkStatusManager
 * live data. linkWifiInternal first posts the set-param status, then hex-encodes the SSID and
 * password into one attribute and sends it with MeshHelper. It also arms a timeout on a
 * main-looper handler. Whichever of onResult, onError or the timeout comes first posts the final
 * status and bindWifiSuccess value. The handler is one per instance and the callbacks clear all
 * its messages, so a reply to one call also cancels timeouts armed by any other call on the same
 * instance.
 */
package com.belderix.lib_link

import android.os.Handler
import android.os.Looper
import com.ixlaren.lib_link_internal.IWifiLink
import com.ixlaren.lib_link_internal.LinkStatusManager
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.MeshConstants

class WifiLinkByMeshSDK : IWifiLink {

    override fun linkWifiInternal(uuid: String, ssid: String, pwd: String) {
        LinkStatusManager.provisionStatusLiveData.postValue(MeshConstants.ConnectState.PROVISION_SET_WIFI_PARAM.code)
        val params = getConnectionParams(ssid, pwd)
        // The message carries a single attribute pair, built by getConnectionParams, to the device
        // named by uuid.
        MeshHelper.sendTargetDeviceMessage(uuid, "11", params, object :
            MapCallback() {
            override fun onResult(result: HashMap<String, Any>) {
                // Cancelling the timeout here keeps it from later posting a failure after this
                // success.
                handler.removeCallbacksAndMessages(null)
                LinkStatusManager.provisionStatusLiveData.postValue(MeshConstants.ConnectState.PROVISION_SET_WIFI_SUCCESS.code)
                LinkStatusManager.bindWifiSuccess.postValue(true)
            }

            override fun onError(msg: CallbackMsg) {
                super.onError(msg)
                // Cleared here too, so a failed send does not report failure a second time when
                // the timeout would have fired.
                handler.removeCallbacksAndMessages(null)
                LinkStatusManager.provisionStatusLiveData.postValue(MeshConstants.ConnectState.PROVISION_FAILED.code)
                LinkStatusManager.bindWifiSuccess.postValue(false)
            }
        })
        // Failure fallback after TIMEOUT_TIME (60 × 1000 = 60 000 ms). It runs on the main looper
        // unless onResult or onError clears the handler first.
        handler.postDelayed({
            LinkStatusManager.provisionStatusLiveData.postValue(MeshConstants.ConnectState.PROVISION_FAILED.code)
            LinkStatusManager.bindWifiSuccess.postValue(false)
        }, TIMEOUT_TIME)
    }

    /**
     * 连接的属性参数
     */
    private fun getConnectionParams(ssid: String, pwd: String): List<Pair<String, String>> {
        // Each field is followed by a zero byte, so ssid "ab" and pwd "c" become the bytes 61 62
        // 00 63 00 before hex encoding.
        val contentData = listOf(
            ssid.toByteArray(Charsets.UTF_8),
            byteArrayOf(0),
            pwd.toByteArray(Charsets.UTF_8),
            byteArrayOf(0)
        )
        val contentDataStr = createHexStr(contentData)
        return listOf(Pair(CONNECTION_ATTR_TYPE_STR, contentDataStr))
    }

    /**
     * Concatenates the arrays in list order into one byte sequence and hex-encodes it with
     * ByteUtil; an empty list yields an empty byte array.
     */
    private fun createHexStr(data: List<ByteArray>): String {
        val list = mutableListOf<Byte>()
        data.forEach {
            it.forEach {
                list.add(it)
            }
        }
        return ByteUtil.bytesToHexString(list.toByteArray())
    }

    /**
     * Created on first use; binding it to the main looper makes the timeout run on the main thread
     * whatever thread linkWifiInternal was called from.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        //连接类型
        private const val CONNECTION_ATTR_TYPE_STR = "0011"
        private const val TIMEOUT_TIME: Long = 60 * 1000

    }
}
