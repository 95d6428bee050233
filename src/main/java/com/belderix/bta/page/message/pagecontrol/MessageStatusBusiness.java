/*
 * Builds and sends a query to the message-center push-message path through its own
 * APIClientBusiness. The request uses the same share NOTICE DTO that MessageShareFragmentBusiness
 * uses to mark messages read. setCallback places a listener on that client, and queryMessageState
 * passes its own IoTCallback with the request.
 */
package com.belderix.bta.page.message.pagecontrol;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.page.message.apibusines.APIClientBusiness;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于查询用户的消息状态
 */
public class MessageStatusBusiness {
    /**
     * Each instance creates its own client, so a callback set here applies only to this instance's
     * requests.
     */
    private APIClientBusiness mAPIClientBusiness;

    public MessageStatusBusiness(){
        mAPIClientBusiness = new APIClientBusiness();
    }

    /**
     * Sets the listener on this instance's client before any query is made.
     */
    public void setCallback(IoTCallback callback) {
        mAPIClientBusiness.setAPIClientListener(callback);
    }

    /**
     * 查询用户的消息 是否有新消息
     */

    public void queryMessageState (){
        // The same messageType, type, minId and isRead values as the share page's mark-read
        // request.
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType", "share");
        requestDTO.put("type", "NOTICE");
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);

        Map<String, Object> params = new HashMap<>();
        /**
         * 要发送的请求消息
         */
        params.put("requestDTO", requestDTO);

        IoTRequest request = this.mAPIClientBusiness.buildRequest("1.0.1", "/message/center/query/push/message", params);
        // The callback given with the request has empty bodies, so this method itself does nothing
        // with the result.
        this.mAPIClientBusiness.sendRequest(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

            }
        });
    }

}
