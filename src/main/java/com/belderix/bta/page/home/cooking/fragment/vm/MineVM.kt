package com.belderix.bta.page.home.cooking.fragment.vm

import androidx.lifecycle.ViewModel
import com.belderix.bta.page.message.apibusines.APIClientBusiness

class MineVM : ViewModel() {


    private val mAPIClientBusiness = APIClientBusiness()


    /**
     * Builds two count queries for the same endpoint, with isRead 0 and type NOTICE, then MESSAGE.
     * Each puts its filter map under the "requestDTO" key.
     */
    fun requestMessageTabState() {
        val requestDTO = hashMapOf<String, Any>()
        requestDTO.put("isRead", 0)
        requestDTO.put("type", "NOTICE")
        val param = hashMapOf<String, Any>()
        param.put("requestDTO", requestDTO)
        val requestMessage =
            mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/messagetype/count", param)
        mAPIClientBusiness.sendRequest(requestMessage)
        val requestDTO1 = hashMapOf<String, Any>()
        requestDTO1.put("isRead", 0)
        requestDTO1.put("type", "MESSAGE")
        val param1 = hashMapOf<String, Any>()
        param1.put("requestDTO", requestDTO1)
        val requestDevice =
            mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/messagetype/count", param1)
    }
}
