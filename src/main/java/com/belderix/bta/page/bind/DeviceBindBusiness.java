/*
 * Binds one device to a home. bindDevice fetches a token through LocalDeviceMgr when one is
 * needed, then bindInternal builds the parameters and sends one IoTRequest. Every outcome, whether
 * a token failure, a send failure, a non-200 code or a success, is posted to mainHandler.
 * setDevice must be called before bindDevice. The cancelled flag is checked only when a result is
 * delivered, so a cancelled bind still runs and still notifies linkUTBindingCallBack.
 */
package com.belderix.bta.page.bind;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.utils.UserHomeCachHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a provisioned device to the user's selected home. A Zigbee sub-device is bound in the
 * gateway's time window; every other device by its token, which is fetched from the device first
 * when missing. Results reach the listener on the main thread, unless cancelled.
 * A failure passes (exception or null, error code, message).
 */
public class DeviceBindBusiness {
    private static final String TAG = "provision-DeviceBindBusiness";

    /**
     * Must be set before bindDevice; a token fetched from the device is written back into it.
     */
    private Device device;
    private String groupId;
    /**
     * Volatile so a write from any thread is seen by the runnables that run on the main thread.
     */
    private volatile boolean cancelled;
    private OnBindDeviceCompletedListener onBindDeviceCompletedListener;
    private LinkUTBindingCallBack linkUTBindingCallBack;
    /**
     * Bound to the main looper so results from SDK callback threads reach the listeners on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setOnBindDeviceCompletedListener(OnBindDeviceCompletedListener listener) {
        this.onBindDeviceCompletedListener = listener;
    }

    public void setLinkUTBindingCallBack(LinkUTBindingCallBack linkUTBindingCallBack) {
        this.linkUTBindingCallBack = linkUTBindingCallBack;
    }

    public void bindDevice(OnBindDeviceCompletedListener listener) {
        // The listener passed here replaces any set through setOnBindDeviceCompletedListener.
        onBindDeviceCompletedListener = listener;
        ALog.d(TAG, "+-->bindDevice " + device);
        // Only a non-Zigbee device without a token needs the fetch. For example, a Wi-Fi device
        // that already has a token, or a "NET_ZIGBEE" device with an empty one, goes straight to
        // bindInternal.
        if (!"NET_ZIGBEE".equals(device.netType) && TextUtils.isEmpty(device.token)) {
            LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance().getApplicationContext(),
                    device.pk, device.dn, 60 * 1000, 2000, new IOnDeviceTokenGetListener() {
                        @Override
                        public void onSuccess(String token) {
                            device.token = token;
                            bindInternal();
                        }

                        @Override
                        public void onFail(String message) {
                            // A token failure has no exception and uses "getToken" as its error
                            // code.
                            failed(null, "getToken", message);
                        }
                    });
        } else {
            bindInternal();
        }
    }

    private void bindInternal() {
        // Zigbee selects the time-window path and leaves the token out of the parameters.
        boolean timeWindow = "NET_ZIGBEE".equals(device.netType);
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", device.pk);
        params.put("deviceName", device.dn);
        // The home id is read from the cache when the request is built, not when setDevice was
        // called.
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        if (!timeWindow) {
            params.put("token", device.token);
        }
        // groupId is sent only when it is non-empty.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(timeWindow ? "/awss/time/window/user/bind" : "/awss/token/user/bind")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // doBinding runs before sending; every later outcome calls enBinding, on both the success
        // and the failure path.
        if (linkUTBindingCallBack != null) {
            linkUTBindingCallBack.doBinding();
        }
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "+<--bind failed " + e);
                // e may be null, in which case the message is also null.
                failed(e, "bindDeviceInternal", e == null ? null : e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    ALog.w(TAG, "+<--bind failed code:" + response.getCode());
                    // The numeric code is passed on as a string error code, together with the
                    // response's message.
                    failed(null, String.valueOf(response.getCode()), response.getLocalizedMsg());
                    return;
                }
                Object data = response.getData();
                // A JSONObject gives its "iotId" field, which optString returns as "" when that
                // field is absent; any other data is stringified, so null data becomes "null".
                final String iotId = data instanceof JSONObject ? ((JSONObject) data).optString("iotId")
                        : String.valueOf(data);
                ALog.d(TAG, "+<--bind success iotId:" + iotId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // linkUTBindingCallBack is told even when the bind was cancelled; only the
                        // completion listener is skipped.
                        if (linkUTBindingCallBack != null) {
                            linkUTBindingCallBack.enBinding();
                            linkUTBindingCallBack.onSuccess();
                        }
                        if (!cancelled && onBindDeviceCompletedListener != null) {
                            // a time-window bind (Zigbee) has no token; the listeners take non-null values
                            onBindDeviceCompletedListener.onSuccess(iotId, device.pk, device.dn, device.token == null ? "" : device.token);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both failure paths end here; like success, the work is posted to the main thread, and the
     * listener is skipped once cancelled.
     */
    private void failed(final Exception e, final String errorCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkUTBindingCallBack != null) {
                    linkUTBindingCallBack.enBinding();
                    linkUTBindingCallBack.onFailed(errorCode);
                }
                if (!cancelled && onBindDeviceCompletedListener != null) {
                    onBindDeviceCompletedListener.onFailed(e, errorCode, message);
                }
            }
        });
    }
}
