/*
 * Binds a discovered device to the user's account through the IoT cloud API, choosing the route by
 * the device's netType. Types 3 and 7 first make sure a device token is present, fetching one from
 * the local device manager if needed. Type 5 (Bluetooth) first logs the sub-device in, which fills
 * in the product key and device name the login returns. Both routes end in bindDeviceInternal,
 * which posts the bind request and reports to the OnBindListener. For type 5, blueLinkBuilder
 * gathers login and bind timings across these asynchronous steps and sends one tracking event with
 * the outcome.
 */
package com.belderix.bta.module.find.model;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tmp.extbone.BoneSubDeviceService;
import com.aliyun.alink.linksdk.tmp.service.DevService;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.data.OnBindListener;
import com.belderix.bta.module.ut.BlueLinkUserTrack;
import com.belderix.bta.ut.UserTrackUtils;
import com.belderix.bta.utils.DeviceHelper;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindBusiness {
    private static final String TAG = "provision-" + DeviceBindBusiness.class.getSimpleName();

    /***
     * 重新获取token
     */
    public static final String FlagGetToken = "getToken";

    /***
     * 蓝牙子设备登录
     */
    public static final String FlagBreezeSubDevLogin = "breezeSubDevLogin";

    /***
     * 绑定设备失败
     */
    public static final String FlagBindBussinessFail = "FlagBindBussinessFail";

    /***
     * 接口 bindDeviceInternal
     */
    public static final String FlagBindDeviceInternal = "bindDeviceInternal";


    /**
     * 埋点参数
     */
    private BlueLinkUserTrack.Builder blueLinkBuilder;

    /***
     *  绑定设备 根据netType路由
     */
    public void setUserBindDevice(DeviceFindData deviceFindData, OnBindListener listener) {
        // Any netType other than 3, 5 or 7 fails at once with a null step and an empty message.
        // Only type 5 creates the tracking builder, so the null-checked tracking calls do nothing
        // for token binds.
        switch (deviceFindData.getNetType()) {
            case 3:
            case 7:
                userBindByToken(deviceFindData, listener);
                break;
            case 5:
                // A fresh builder per Bluetooth bind, so timings left from an earlier attempt on
                // this instance are replaced.
                blueLinkBuilder = new BlueLinkUserTrack.Builder();
                blueLinkBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString());
                breezeSubDevLogin(deviceFindData,listener);
                break;
            default:
                listener.onFailed(null,"");
                break;
        }
    }

    /**
     * Picks the cloud bind path: 5 gives the time-window path, 7 always gives the token path, and
     * 3 gives the token path only when a token is set. Anything else gives an empty string, which
     * makes bindDeviceInternal stop before sending.
     */
    private String getPathByDevice(DeviceFindData deviceFindData) {
        //  蓝牙绑定
        if (deviceFindData.getNetType() == 5) {
            return "/awss/time/window/user/bind";
        }
        //  其他类型，直通车设备token绑定
        if (deviceFindData.getNetType() == 7) {
            return "awss/token/user/bind";
        }
        //  其他类型判断
        if (deviceFindData.getNetType() == 3 && !TextUtils.isEmpty(deviceFindData.getToken())) {
            return "awss/token/user/bind";
        }
        return "";
    }

    /***
     *  蓝牙子设备登录后绑定
     */
    public void breezeSubDevLogin(DeviceFindData toDeviceFindData, OnBindListener listener) {
        ALog.d(TAG, "+-->breezeSubDevLogin");
        // Uses blueLinkBuilder without a null check, so it relies on setUserBindDevice having
        // created it for netType 5.
        blueLinkBuilder.startTimeLogin(UserTrackUtils.getUTCTimeToString());
        DevService.breezeSubDevLogin(toDeviceFindData.getProductKey(), toDeviceFindData.getMac(), new DevService.ServiceListener() {
            @Override
            public void onComplete(boolean isSuccess, Object bundle) {
                ILog.d(TAG, "bluetooth device connect result: status:" + isSuccess + " bundle:" + bundle);
                blueLinkBuilder.endTimeLogin(UserTrackUtils.getUTCTimeToString());
                // Only a successful login with a Map bundle proceeds. The bundle's device name and
                // product key overwrite the scanned values, so the bind request and the listener
                // both use what the login returned.
                if (isSuccess == true && bundle instanceof Map) {
                    Map map = (Map) bundle;
                    String deviceName = map.get("bundlekey_devicename").toString();
                    String productKey = map.get("bundlekey_productkey").toString();
                    toDeviceFindData.setDeviceName(deviceName);
                    toDeviceFindData.setProductKey(productKey);
                    ILog.d(TAG, "+<--bluetooth device login -----deviceFindData: " + toDeviceFindData);
                    bindDeviceInternal(toDeviceFindData,listener);
                }else{
                    // Tracking records the MAC as the device name, since the login supplied no
                    // name.
                    blueBindFail(FlagBreezeSubDevLogin,"", "NET_BT",toDeviceFindData.getProductKey(),toDeviceFindData.getMac());
                    ILog.d(TAG, "+<--bind faile. deviceFindData: " + toDeviceFindData);
                    listener.onFailed(FlagBreezeSubDevLogin,"");
                }
            }
        });
    }

    // 蓝牙发现绑定失败
    private void blueBindFail(String errorCode, String subErrorCode, String netType, String pk, String dn) {
        // Null-checked because only the Bluetooth route creates the builder; pResult "0" marks
        // failure, against "1" in blueBindSuccess.
        if (null != blueLinkBuilder) {
            blueLinkBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            blueLinkBuilder.errorCode(errorCode)
                    .subErrorCode(subErrorCode)
                    .netType(netType);
            blueLinkBuilder.pk(pk).dn(dn);
            blueLinkBuilder.pResult("0");
            sendBlueUT();
        }
    }

    // 蓝牙发现绑定成功
    private void blueBindSuccess(String netType, String pk, String dn) {
        if (null != blueLinkBuilder) {
            blueLinkBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            blueLinkBuilder.pk(pk).dn(dn).netType(netType);
            blueLinkBuilder.pResult("1");
            sendBlueUT();
        }
    }

    /**
     * Builds and sends the event from whatever timings and fields have been set on the builder so
     * far.
     */
    private void sendBlueUT() {
        blueLinkBuilder.build().sendUT();
    }

    /**
     * Binds with a token, first fetching a fresh one when none is set or when it holds the
     * "refreshMXToken" marker that a failed bind leaves behind. timeOutInMs bounds that fetch.
     */
    public void userBindByToken(DeviceFindData deviceFindData, OnBindListener listener, int timeOutInMs) {
        if (TextUtils.isEmpty(deviceFindData.getToken()) || ("refreshMXToken").equalsIgnoreCase(deviceFindData.getToken())) {
            ILog.d(TAG, "+-->getDeviceToken");
            LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance().getApplicationContext(), deviceFindData.getProductKey(), deviceFindData.getDeviceName(), timeOutInMs, 2000, new IOnDeviceTokenGetListener() {
                @Override
                public void onFail(String message) {
                    ILog.d(TAG, "+-->getDeviceToken fail");
                    listener.onFailed(FlagGetToken, message);
                }

                @Override
                public void onSuccess(String token) {
                    // A successful callback with an empty token still counts as a failure and is
                    // reported under FlagGetToken, like a fetch error.
                    if (!TextUtils.isEmpty(token)) {
                        ILog.d(TAG, "+-->getDeviceToken success");
                        // Storing the token on deviceFindData lets bindDeviceInternal add it to
                        // the request and lets getPathByDevice pick the token path for netType 3.
                        deviceFindData.setToken(token);
                        bindDeviceInternal(deviceFindData, listener);
                    } else {
                        ILog.d(TAG, "+-->getDeviceToken is empty");
                        // token获取失败
                        ALog.e(TAG, "token is empty");
                        listener.onFailed(FlagGetToken, "token is empty");
                    }
                }
            });
        } else {
            bindDeviceInternal(deviceFindData, listener);
        }
    }

    /**
     * Uses a 60 * 1000 = 60000 ms timeout for the token fetch.
     */
    public void userBindByToken(DeviceFindData deviceFindData, OnBindListener listener) {
        userBindByToken(deviceFindData,listener,60 * 1000);
    }

    /**
     * 内部的处理绑定的方法
     *
     * @param deviceFindData 设备
     */
    private void bindDeviceInternal(DeviceFindData deviceFindData, OnBindListener listener) {
        // When no path applies, the method logs and returns before any request is built.
        String path = getPathByDevice(deviceFindData);
        //  设备路径获取失败
        if (TextUtils.isEmpty(path)) {
            ALog.e(TAG, "bind path is empty");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("productKey", deviceFindData.getProductKey());
        params.put("deviceName", deviceFindData.getDeviceName());
        // homeId is read from UserHomeCachHelper at the moment the request is built, so the device
        // goes into whichever home is selected then.
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        // The token key is left out of the request entirely when the token is empty.
        if (!TextUtils.isEmpty(deviceFindData.getToken())) {
            params.put("token", deviceFindData.getToken());
        }
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params);
        ALog.d(TAG, "+-->bindDeviceInternal");
        IoTRequest request = builder.build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        // Starts the timing of the bind request itself, separate from the overall binding time
        // started in setUserBindDevice.
        if (deviceFindData.getNetType() == 5) {
            if (null != blueLinkBuilder) {
                blueLinkBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
            }
        }

        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.w(TAG, "+<--bindDeviceInternal failed");
                // token刷新一下
                deviceFindData.setToken("refreshMXToken");
                if (deviceFindData.getNetType() == 5) {
                    if (null != blueLinkBuilder) {
                        blueLinkBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                        blueBindFail(FlagBindDeviceInternal,"", "NET_BT",deviceFindData.getProductKey(),deviceFindData.getMac());
                    }
                }
                listener.onFailed(FlagBindDeviceInternal, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Only code 200 counts as success. Any other code is handled like a transport
                // failure and also resets the token, but reports FlagBindBussinessFail with the
                // response's message.
                if (response.getCode() == 200) {
                    if (deviceFindData.getNetType() == 5) {
                        if (null != blueLinkBuilder) {
                            blueLinkBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                            blueBindSuccess("NET_BT", deviceFindData.getProductKey(), deviceFindData.getMac());
                        }
                    }
                    // optString yields an empty string for a missing key, so the listener can
                    // receive an empty iotId, categoryKey or pageRouterUrl.
                    JSONObject data = (JSONObject) response.getData();
                    String iotId = data.optString("iotId");
                    String categoryKey = data.optString("categoryKey");
                    String pageRouterUrl = data.optString("pageRouterUrl");
                    // The listener is told of success before the rediscovery and the sub-device
                    // notification run.
                    listener.onSuccess(iotId,deviceFindData.getProductKey(),deviceFindData.getDeviceName(),categoryKey,pageRouterUrl);
                    // 绑定成功，重新发现设备
                    DeviceHelper.discoveryDevices();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // For Bluetooth devices the MAC is sent as deviceName. iotId falls back to
                        // the one already on deviceFindData when the response has none.
                        if (deviceFindData.getNetType() == 5) {
                            jsonObject.put("deviceName", deviceFindData.getMac());
                        } else {
                            jsonObject.put("deviceName", deviceFindData.getDeviceName());
                        }
                        jsonObject.put("productKey", deviceFindData.getProductKey());
                        jsonObject.put("iotId", TextUtils.isEmpty(iotId) ? deviceFindData.getIotId() : iotId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ILog.d(TAG, "+<--notifySubDeviceBinded: " + jsonObject);
                    //绑定成功以后通知子设备服务
                    BoneSubDeviceService service = new BoneSubDeviceService();
                    service.notifySubDeviceBinded(jsonObject, null);

                } else {
                    // token刷新一下
                    deviceFindData.setToken("refreshMXToken");
                    ALog.w(TAG, "+<--bindDeviceInternal failed code:" + response.getCode());
                    if (deviceFindData.getNetType() == 5) {
                        if (null != blueLinkBuilder) {
                            blueLinkBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                            blueBindFail(FlagBindBussinessFail,"", "NET_BT",deviceFindData.getProductKey(),deviceFindData.getMac());
                        }
                    }
                    listener.onFailed(FlagBindBussinessFail, response.getLocalizedMsg());
                }
            }
        });
    }


}
