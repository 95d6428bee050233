/*
 * Holds the state for the combo Wi-Fi screen and sends the mesh messages that bind, unbind or
 * query the combo device's Wi-Fi. Two LiveData fields carry state to the activity: wifiConnected
 * is fed by a connectivity broadcast receiver, and canNext is recomputed from the entered SSID and
 * password. The receiver must be registered through registerWifiReceiver and later released with
 * unRegisterWifiReceiver on the same activity. Each send goes through MeshSDK.sendMeshMessage with
 * the device uuid and parameters from ComboParams. A successful bind is posted on EventBus as a
 * ComboSetWifiEvent, while unbind and status results are only logged.
 */
package com.belderix.bta.module.device.add.combo.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belderix.bta.BaseActivity
import com.belderix.bta.bean.ComboSetWifiEvent
import com.belderix.bta.module.device.add.combo.ComboParams

import org.greenrobot.eventbus.EventBus

import belderix.sdk.ilop.belderix_component.utils.Logs
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback

class WifiComboVM : ViewModel() {
    /**
     * Updated with postValue, which delivers on the main thread, so the receiver can update it
     * from whichever thread onReceive runs on.
     */
    val wifiConnected = MutableLiveData<Boolean>()

    val canNext = MutableLiveData<Boolean>()

    /**
     * Posts true only for a connected Wi-Fi network. Wi-Fi in other states, such as connecting,
     * leaves the value unchanged, and a non-Wi-Fi or absent active network posts false.
     */
    private var mWifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo?.type == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    wifiConnected.postValue(true)
                } else if (networkInfo.state == NetworkInfo.State.DISCONNECTED) {
                    wifiConnected.postValue(false)
                }
            } else if (networkInfo?.type != ConnectivityManager.TYPE_WIFI) {
                wifiConnected.postValue(false)
            }
        }
    }


    /**
     * Synchronous check used before the receiver has fired. It is true only when the Wi-Fi
     * NetworkInfo exists and reports connected.
     */
    fun wifiConnected(activity: BaseActivity): Boolean {
        val manager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return wifiInfo != null && wifiInfo.isConnected
    }


    fun setWifi(ssId: String, password: String) {


    }

    fun registerWifiReceiver(activity: BaseActivity) {
        activity.registerReceiver(
            mWifiReceiver, IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION
            )
        )
    }

    fun unRegisterWifiReceiver(activity: BaseActivity) {
        activity.unregisterReceiver(mWifiReceiver)
    }


    fun checkInput(ssId: String?, password: String?) {
        // Both fields must be non-empty. For example, ("home", "") gives false and ("home", "pw")
        // gives true.
        canNext.postValue(!ssId.isNullOrEmpty() && !password.isNullOrEmpty())
    }


    fun bindWifiToCombo(uuid: String, wifiSSId: String, wifiKey: String) {
        MeshSDK.sendMeshMessage(uuid, 0, "12",
            ComboParams.getConnectionParams(wifiSSId, wifiKey),
            object : MapCallback() {
                // Only this success path posts the event. onError just logs, so EventBus
                // subscribers receive nothing when the bind fails.
                override fun onResult(rstMap: HashMap<String, Any>) {
                    Logs.e("bindWifiInfoToCombo success $rstMap --")
                    EventBus.getDefault()
                        .post(ComboSetWifiEvent(false, true, rstMap))

                }

                override fun onError(msg: CallbackMsg) {
                    super.onError(msg)
                    Logs.e("bindWifiInfoToCombo onError ${msg.msg} --")
                }
            })
    }


    fun unBindWifiToCombo(uuid: String?) {
        // A null or empty uuid returns before any parameters are built or any message is sent.
        if (uuid.isNullOrEmpty()) return
        val mParams = ComboParams.getDisconnectionParams()
        Logs.e("unBindWifiToCombo start --mParams:$mParams")
        MeshSDK.sendMeshMessage(uuid, 0, "11", mParams,
            object : MapCallback() {
                override fun onResult(rstMap: HashMap<String, Any>) {
                    Logs.e("disconnectionBindWifi-->$rstMap")
                }
            })
    }

    fun bindComboSuccess(mUUID: String?, mKey: String?) {


    }

    /**
     * 获得Wifi绑定的结果
     */
    fun getWifiStatus(uuid: String?) {
        // As with unbind, nothing is sent without a uuid. The reply is only logged and is not
        // passed back to any caller or LiveData.
        if (uuid.isNullOrEmpty()) return
        val mParams = ComboParams.getConnectionStatus()
        Logs.e("getWifiStatus start --mParams:$mParams")
        MeshSDK.sendMeshMessage(uuid, 0, "10", mParams, object : MapCallback() {
            override fun onResult(rstMap: HashMap<String, Any>) {
                Logs.e("getWifiStatus onResult-->$rstMap")
            }
        })
    }
}
