package com.belderix.bta.page.home.cooking.qr

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.network.BaseApiClient
import org.greenrobot.eventbus.EventBus

class QrVM : ViewModel() {
    /**
     * Posted true after a bind that returns non-null data and false on failure. postValue allows
     * posting from any thread.
     */
    val addResult = MutableLiveData<Boolean>()
    val pk = MutableLiveData<String>()
    /** The device name (dn) of the last code that carried a pk, or null. */
    var dn: String? = null


    /**
     * 扫码新增
     */
    fun addDeviceByQrCode(qrKey: String) {
        val params = mutableMapOf<String, Any>()
        params["qrKey"] = qrKey
        BaseApiClient.send(
            "/uc/scanBindByShareQrCode",
            "1.0.2",
            params,
            object : ApiDataCallBack<Any>() {
                override fun onSuccess(data: Any?) {
                    // With null data nothing is posted: neither the result nor the refresh event.
                    data?.let {
                        it.toString()
                        addResult.postValue(true)
                        EventBus.getDefault().post(RefreshMyDeviceEvent())
                    }
                }

                override fun onFail(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    addResult.postValue(false)
                }
            })
    }

    /**
     * 获取pk
     */
    fun getPKByUrl(result: String) {
        try {
            // A query holding pk=a1B2&dn=d1 yields "a1B2" (and dn "d1"). A missing or empty pk posts
            // nothing. An opaque URI such as "http:x" makes getQueryParameter throw, and the catch absorbs it.
            val pkValue = Uri.parse(result).getQueryParameter("pk")
            if (!pkValue.isNullOrEmpty()) {
                dn = Uri.parse(result).getQueryParameter("dn")
                pk.postValue(pkValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
