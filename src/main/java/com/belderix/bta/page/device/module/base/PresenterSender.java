/*
 * Sends a PresenterRequest and delivers the outcome to a listener on the main thread. When mocked,
 * it parses a raw resource file as the reply; otherwise it goes to the cloud API gateway.
 * sendPresenterMsg wraps the listener in a MainThreadListener, then picks the mock or cloud path
 * from SenderConfig. The cloud path serialises the request, sends it over HTTPS through
 * ConnectSDK, and parses the reply into responseClass. A missing body, a parse failure or a code
 * other than 200 becomes onFail.
 */
package com.belderix.bta.page.device.module.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RawRes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.apigw.ApiGatewayRequest;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.utils.ResHelper;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

public class PresenterSender {
    public static final String TAG = "[PageDevice]PresenterSender";
    /**
     * Static, so all senders share one handler bound to the main looper.
     */
    private static Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private SenderConfig mSenderConfig;

    public PresenterSender(@RawRes int rawResponseJsonPath) {
        mSenderConfig = new SenderConfig(rawResponseJsonPath);
    }

    public PresenterSender(boolean isMocked, @RawRes int rawResponseJsonPath) {
        mSenderConfig = new SenderConfig(isMocked, rawResponseJsonPath);
    }

    public void sendPresenterMsg(final PresenterRequest presenterRequest, IPresenterListener listener) {
        // Built before the null checks, so a null listener still gets wrapped. The mock branch
        // returns early in that case, while the cloud branch only checks the wrapper, which is
        // never null, so callbacks are silently dropped.
        final MainThreadListener mainThreadListener = new MainThreadListener(mMainThreadHandler, listener);
        if (mSenderConfig.isMocked) {
            if (listener == null || presenterRequest == null) {
                ALog.e(TAG, "sendPresenterMsg presenterRequest or listener empty");
                return;
            }
            //模拟数据，从本地文件读取
            String responseStr = ResHelper.getRawDeviceModel(TmpSdk.getContext(), mSenderConfig.rawResponseJsonPath);
            ALog.d(TAG, "responseStr :" + responseStr);
            PresenterResponse presenterResponse = null;
            try {
                // A parse failure leaves presenterResponse null, and the mock branch still reports
                // that null through onSuccess rather than onFail.
                presenterResponse = JSON.parseObject(responseStr, presenterRequest.responseClass);
            } catch (Exception e) {
                ALog.e(TAG, "sendPresenterMsg parseObject e:" + e.toString());
            }
            mainThreadListener.onSuccess(presenterRequest, presenterResponse);
        } else {
            //网络请求
            sendPresenterMsgCloud(presenterRequest, mainThreadListener);
        }
    }

    /**
     * When called directly with an unwrapped listener, callbacks arrive on whatever thread
     * ConnectSDK invokes its listener on.
     */
    public void sendPresenterMsgCloud(final PresenterRequest presenterRequest, final IPresenterListener listener) {
        if (listener == null || presenterRequest == null) {
            ALog.e(TAG, "sendPresenterMsg presenterRequest or listener empty");
            return;
        }
        //调用APIGW工具类
        sendApiGateWayMsg(presenterRequest, new IConnectSendListener() {
            //接口请求失败
            @Override
            public void onFailure(ARequest aRequest, AError aError) {
                ALog.d(TAG, "sendPresenterMsg onFailure request:" + aRequest + " error:" + aError);
                if (listener != null) {
                    listener.onFail(presenterRequest, aError);
                }
            }

            //接口请求返回
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                ALog.d(TAG, "sendPresenterMsg onResponse request:" + aRequest + " response:" + aResponse);
                // A missing response or body goes straight to onFail with a null error; a present
                // body is parsed from its toString form.
                if (aResponse != null && aResponse.data != null) {
                    PresenterResponse presenterResponse = null;
                    try {
                        presenterResponse = JSON.parseObject(aResponse.data.toString(), presenterRequest.responseClass);
                    } catch (Exception e) {
                        ALog.e(TAG, "sendPresenterMsg parseObject e:" + e.toString());
                    }
                    if (presenterResponse == null) {
                        ALog.e(TAG, "sendApiGateWayMsg presenterResponse empty");
                        // Reuses the failure path with a null error, so the listener sees the same
                        // shape as a transport failure.
                        onFailure(aRequest, null);
                        return;
                    }
                    // Only code 200 counts as success. For example, a reply with code 401 and an
                    // empty localizedMsg fails with error code 401 and the plain message as its
                    // text.
                    if(presenterResponse.code == 200) {
                        listener.onSuccess(presenterRequest, presenterResponse);
                    }
                    else {
                        ALog.e(TAG, "sendApiGateWayMsg code not success code:" + presenterResponse.code);
                        AError aError = new AError();
                        aError.setCode(presenterResponse.code);
                        aError.setMsg(TextUtils.isEmpty(presenterResponse.localizedMsg) ? presenterResponse.message : presenterResponse.localizedMsg);
                        onFailure(aRequest, aError);
                    }
                } else {
                    listener.onFail(presenterRequest, null);
                }
            }
        });
    }

    public static void sendApiGateWayMsg(final PresenterRequest request, final IConnectSendListener sendListener) {
        JSONObject requestBuilder = null;
        try {
            // The transient path, version and responseClass are left out, so only subclass fields
            // become parameters. A failed or non-object conversion leaves requestBuilder null, and
            // a null or empty object sends no parameters.
            requestBuilder = (JSONObject) JSONObject.toJSON(request);
        } catch (Exception e) {
            ALog.e(TAG, "sendApiGateWayMsg toJSON e:" + e.toString());
        }
        ApiGatewayRequest sendRequest = ApiGatewayRequest.build(
                request.path,
                request.version,
                (requestBuilder == null || requestBuilder.isEmpty()) ? null : requestBuilder
        );
        sendRequest.scheme = Scheme.HTTPS;
        // Sends over the connection that ConnectSDK registers for the API gateway.
        ConnectSDK.getInstance().send(ConnectSDK.getInstance().getApiGatewayConnectId(), sendRequest, sendListener);
    }

    /**
     * rawResponseJsonPath is a raw resource id, read only when isMocked is true.
     */
    public static class SenderConfig {
        public boolean isMocked = false;
        public int rawResponseJsonPath;

        public SenderConfig(@RawRes int rawResponseJsonPath) {
            this.rawResponseJsonPath = rawResponseJsonPath;
        }

        public SenderConfig(boolean isMocked, @RawRes int rawResponseJsonPath) {
            this.isMocked = isMocked;
            this.rawResponseJsonPath = rawResponseJsonPath;
        }
    }
}
