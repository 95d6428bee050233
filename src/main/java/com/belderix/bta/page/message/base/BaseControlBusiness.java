/*
 * Links a view, an API client and a UI handler. The constructor builds the handler through
 * initUIHandler and registers itself as the client's IoTCallback, so results arrive in onResponse
 * or onFailure. Those sort each result into onRequestSucessed with the data as a JSON string, or
 * onRequestFailure with a text message. The send methods post typed messages to the handler, which
 * handles them on the looper thread it was created on and turns them into AHandler callbacks.
 * onStop drops queued messages; onDestory also releases the handler and destroys the client, after
 * which the send methods post nothing.
 */
package com.belderix.bta.page.message.base;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.apibusines.APIClientBusiness;

import org.json.JSONObject;

/**
 * 用于控制页面的业务，用于作为持有mobilebusiness与uihandler的存在
 */
public abstract class BaseControlBusiness<T extends IBaseViewOpe> implements IoTCallback {

    private static final String TAG="BaseControlBusiness";
    protected AHandler mHandler;
    protected APIClientBusiness mAPIClientBusiness;
    private T iViewOpe;

    public BaseControlBusiness(T iviewOpe) {
        // initUIHandler runs before iViewOpe is assigned and from within the superclass
        // constructor, so an override should use its argument only; subclass fields are not yet
        // initialized here.
        mHandler = initUIHandler(iviewOpe);
        iViewOpe = iviewOpe;
        mAPIClientBusiness = new APIClientBusiness();
        mAPIClientBusiness.setAPIClientListener(this);
    }

    protected abstract AHandler initUIHandler(T t);

    public AHandler getUIHandler() {
        return this.mHandler;
    }

    public APIClientBusiness getMtopBusiness() {
        return this.mAPIClientBusiness;
    }


    /**================使用handler 进行发送通知====================*/

    public void sendRequestSucessedMessage(int requestSign, Object data) {
        if (mHandler != null) {
            // The pooled message carries requestSign in arg1 and the data in obj, and AHandler
            // hands arg1 back so the receiver can tell which request this answers.
            Message msg = Message.obtain(mHandler, AHandler.sucessRequestCode, requestSign, 0, data);
            msg.sendToTarget();
        }
    }

    public void sendRequestErrorMessage(int requestSign, String errorMsg) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, AHandler.errorRequestCode, requestSign, 0, errorMsg);
            msg.sendToTarget();
        }
    }

    public void sendRequestStartMessage() {
        if (mHandler != null) {
            // This message has no request sign; AHandler calls handlePreStartRequest without
            // arguments.
            Message msg = Message.obtain(mHandler, AHandler.startRequestCode);
            msg.sendToTarget();
        }
    }

    public void sendCustomMessage(int requestSign, Object arg) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, AHandler.customMessage, requestSign, 0, arg);
            msg.sendToTarget();
        }
    }

    /**
     * 当业务组件停止时候，清除待处理的消息
     */
    public void onStop() {
        if (mHandler != null) {
            // A null token removes every pending message and posted callback for this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 当业务组件销毁时候，进行回调的操作
     */
    public void onDestory() {
        if (mHandler != null) {
            // Pending messages are removed before the view reference is dropped, and the field is
            // nulled last so later send calls skip posting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.recycler();
            mHandler = null;
        }

        if(mAPIClientBusiness!=null){
            mAPIClientBusiness.destroy();
        }
    }


    /***
     * 处理响应失败结果出错是情况
     * @param apiRequest
     * @param e
     */
    @Override
    public void onFailure(IoTRequest apiRequest, Exception e) {
        ILog.d(TAG,"fail:" +
                        "ioTRequest=" + JSON.toJSONString(apiRequest)
                        + "," + "errormsg:" + e.toString());
        // e.toString gives the exception class name followed by its message, and that string
        // becomes the failure text.
        onRequestFailure(apiRequest,e.toString());
    }

    /***
     * 处理返回的响应结果
     * @param apiRequest
     * @param apiResponse
     */
    @Override
    public void onResponse(IoTRequest apiRequest, IoTResponse apiResponse) {
        // A null response is only logged; neither callback runs, so the view gets no result for
        // this request.
        if (apiResponse == null) {
            ILog.e(TAG,"mTopResponse==null");
            return;
        }
        // Only code 200 counts as success; any other code sends the response's localized message
        // to onRequestFailure.
        if (apiResponse.getCode() == 200) {
            ILog.d(TAG,
                    "responce-sucess" + "=====" +
                    "request:" + JSON.toJSONString(apiRequest) + "," + "response:" + JSON.toJSONString(apiResponse));
            // A 200 response without data is still reported as a failure.
            if (apiResponse.getData() == null) {
                onRequestFailure(apiRequest,"failure:code=" + apiResponse.getCode() + "," + "ioTResponse|data" +
                        "==null");
            } else {
                String dataJson = "";
                // An org.json JSONObject is turned into text with its own toString, and any other
                // data goes through fastjson, e.g. a map holding a=1 becomes {"a":1}.
                if (apiResponse.getData() instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) apiResponse.getData();
                    dataJson = jsonObject.toString();
                } else {
                    dataJson = JSON.toJSONString(apiResponse.getData());
                }
                if (TextUtils.isEmpty(dataJson)) {
                    onRequestFailure(apiRequest,"failure:code=" + apiResponse.getCode() + "," +
                            "dataJson " + " == null|empty");
                }

                onRequestSucessed(apiRequest,dataJson);
            }

        } else {
            ILog.d(TAG,
                    "responce-error" + "=====" +
                    "request:" + JSON.toJSONString(apiRequest) + "," + "response:" + JSON.toJSONString(apiResponse));
            onRequestFailure(apiRequest,apiResponse.getLocalizedMsg());
        }
    }

    protected abstract void onRequestSucessed(IoTRequest apiRequest, String json);

    protected abstract void onRequestFailure(IoTRequest apiRequest,String errorms);
}
