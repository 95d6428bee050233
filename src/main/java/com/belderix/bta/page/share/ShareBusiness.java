/*
 * Wraps two IoT API calls for device sharing and hands their results to the one
 * ShareBusinessCallback set beforehand. getDevices lists bindings for the account page by page,
 * with owned choosing the list, and parses the reply into ShareDevice objects. removeSharedDevice
 * unbinds the account from a device and, on success, also sends the same iotId to a second service
 * through HttpHelper before reporting the removal. No callback runs while none is set.
 */
package com.belderix.bta.page.share;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.belderix.bta.page.share.base.ShareBaseBusiness;
import com.belderix.bta.page.share.pojo.ShareDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

class ShareBusiness extends ShareBaseBusiness {
    /**
     * Values sent as the owned field and echoed back in callbacks; any other value still gets
     * failures reported but never a device list.
     */
    static final int SHARED_DEVICE = 0;
    static final int MY_DEVICE = 1;

    private IoTAPIClient mIoTAPIClient = new IoTAPIClientFactory().getClient();
    private ShareBusinessCallback callback;

    void setCallback(ShareBusinessCallback callback) {
        this.callback = callback;
    }

    // 获取设备
    void getDevices(int owned, int pageNo, int pageSize) {
        // The same map is passed to buildBaseRequest and set as the request params.
        Map<String, Object> data = new HashMap<>();
        data.put("pageNo", pageNo);
        data.put("pageSize", pageSize);
        data.put("owned", owned);
        IoTRequestBuilder builder = buildBaseRequest(data, "/uc/listBindingByAccount");
        builder.setParams(data);
        request(builder.build(), new ShareBaseListener() {
            @Override
            public void onFail(IoTResponse response) {
                if (callback != null) {
                    // A null response still yields a failure callback, with a null message.
                    if (response == null) {
                        callback.onReceiveDeviceFailed(owned, null);
                    } else {
                        callback.onReceiveDeviceFailed(owned, response.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                // A null payload is reported as a null list, but only for the two known owned
                // values.
                if (data == null) {
                    if (callback != null) {
                        switch (owned) {
                            case MY_DEVICE: // 获取我的设备
                                callback.onReceiveDevices(owned, null);
                                break;
                            case SHARED_DEVICE: // 获取共享设备
                                callback.onReceiveDevices(owned, null);
                                break;
                        }
                    }
                    return;
                }
                // The payload's string form is parsed as a JSON array of ShareDevice; a null
                // result is dropped without any callback.
                List<ShareDevice> devices = JSON.parseArray(data.toString(), ShareDevice.class);
                if (callback == null || devices == null || owned != SHARED_DEVICE && owned != MY_DEVICE) {
                    return;
                }
                callback.onReceiveDevices(owned, devices);
            }
        });
    }

    // 从用户删除
    void removeSharedDevice(String iotId, final String homeId) {
        Map<String, Object> data = new HashMap(1);
        data.put("iotId", iotId);
        data.put("homeId", homeId);
        IoTRequestBuilder builder = buildBaseRequest(data, "/uc/unbindAccountAndDev");
        // This endpoint is called with API version 1.0.8, set explicitly, unlike the listing call.
        builder.setApiVersion("1.0.8");
        builder.setParams(data);
        request(builder.build(), new ShareBaseListener() {
            @Override
            public void onFail(IoTResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onRemoveDeviceFailed(null);
                    } else {
                        callback.onRemoveDeviceFailed(response.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                //同步美新云取消绑定共享设备
                syncMxCloud(iotId);
                // Removal is reported right after the second unbind is started, without waiting
                // for its result.
                if (callback != null) {
                    callback.onSharedDeviceRemoved();
                }
            }
        });
    }

    //同步美新云取消绑定共享设备
    private void syncMxCloud(String iotId) {
        // The second service takes a list under iotid_list, here holding just this one iotId. The
        // call runs on the io scheduler and its result comes back on the main thread, where the
        // observer only runs the base onFinish.
        Map data = new HashMap<>();
        List<String> iotIds = new ArrayList<>();
        iotIds.add(iotId);
        data.put("iotid_list", iotIds);
        HttpHelper.INSTANCE.getService().unbindSharedDevice(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MXBaseBean<MXEmptyBean>>() {
                    @Override
                    public void onFinish(MXBaseBean<MXEmptyBean> t) {
                        super.onFinish(t);
                    }
                });
    }

    /**
     * In both device methods, owned is the value passed to getDevices, so one callback can tell
     * the two lists apart.
     */
    public interface ShareBusinessCallback {

        // 设备获取失败
        void onReceiveDeviceFailed(int owned, String errorMessage);

        // 设备获取成功
        void onReceiveDevices(int owned, List<ShareDevice> devices);

        // 共享设备移除失败
        void onRemoveDeviceFailed(String errorMessage);

        // 共享设备移除成功
        void onSharedDeviceRemoved();
    }
}
