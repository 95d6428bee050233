/*
 * Turns the SDK's IoTCallback into three hooks for subclasses: a request that failed, a response
 * whose code is not 200, and a successful response with its payload reduced to a string. Both
 * entry points are final, so the logging and the code check always run before a subclass hook. The
 * Handler is only stored for subclasses.
 */
package com.belderix.bta.page.mine.base;

import android.os.Handler;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义回调接口
 */
@Deprecated
public abstract class MineBaseBusinessListener implements IoTCallback {
    public static final String TAG = "MineBaseBusinessListener";

    protected Handler mHandler;

    protected abstract void onRequestFailure(IoTRequest request, Exception e);

    protected abstract void onResponseFailure(IoTRequest request, String data);

    protected abstract void onResponseSuccess(IoTRequest request, String data);

    public MineBaseBusinessListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public final void onFailure(IoTRequest request, Exception e) {
        ILog.e(TAG, "request error : " + request.getPath(), e);
        onRequestFailure(request, e);
    }

    @Override
    public final void onResponse(IoTRequest request, IoTResponse response) {
        // Any code other than 200 goes to onResponseFailure with the localized message, and the
        // data is never read.
        if (response.getCode() != 200) {
            // 接口请求报错, 没有返回异常, code 非200
            ILog.e(TAG, "request path:" + request.getPath() + " error code:" + response.getCode());
            onResponseFailure(request, response.getLocalizedMsg());
            return;
        }

        // Null data stays empty. A JSON object or array becomes its JSON text. Any other type
        // becomes the whole response's toString, except on the red-point path, where only the
        // data's own toString is passed.
        String data = "";
        if (response.getData() != null) {
            if (response.getData() instanceof JSONObject) {
                data = ((JSONObject) response.getData()).toString();
            } else if (response.getData() instanceof JSONArray) {
                data = ((JSONArray) response.getData()).toString();
            } else {
                data = response.toString();

                if (request.getPath().equals("/feedback/redpoint/get")) {
                    data = response.getData().toString();
                }
            }
        }
        ILog.d(TAG, "request path:" + request.getPath() + " response:" + data);
        onResponseSuccess(request, data);
    }

}
