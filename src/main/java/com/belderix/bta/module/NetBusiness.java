/*
 * Fetches device-setup catalogue data from the IoT API gateway and hands it to caller callbacks.
 * Each public method builds an IoTRequest, sends it through a fresh client from
 * IoTAPIClientFactory and turns the reply into one success or failure call on the given callback.
 * Apart from offline cases, failures carry an empty message, except in getZigbeeList. Four of the
 * five methods check connectivity first and report a localized network error without sending. The
 * static list mDeviceData is the only shared state: getSupportDeviceListFromSever refills it on
 * success and serves it back when asked to use the cache. Only getZigbeeList posts its callbacks
 * instead of calling them directly.
 */
package com.belderix.bta.module;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.google.android.gms.common.util.CollectionUtils;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.module.device.data.DeviceDataCallBack;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRightDataCallBack;
import com.belderix.bta.module.manual.data.ManualRootData;
import com.belderix.bta.module.manual.data.ManualRootDataCallBack;
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.NetworkUtils;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBusiness {


        /**
         * Log prefixes for an outgoing call, its result, an incoming call and its reply. Only
         * PREFIX_CALL_RESULT appears in this class's log lines.
         */
        public static final String PREFIX_CALL = "+-->";
        public static final String PREFIX_CALL_RESULT = "+<--";
        public static final String PREFIX_CALLED = "-->+";
        public static final String PREFIX_CALLED_RESULT = "<--+";
        public static final String ROOT_TAG = "provision-";
        /**
         * Resolves to "provision-NetBusiness", so these log lines share the provision- prefix.
         */
        private static final String TAG = ROOT_TAG + NetBusiness.class.getSimpleName();

        /**
         * Category keys that keep their server-given name in sendGategoryRootRequest; matching is
         * exact and case-sensitive, so any other key is renamed.
         */
        public static String[] CATEGORY_KEY_SET = {"HomeSecurity", "Environment", "Electrical&Lighting", "MajorAppliance", "KitchenAppliance", "Health", "Others", "Networking"};
        /**
         * Process-wide cache of the supported-device list, written only by
         * getSupportDeviceListFromSever and handed out as-is on a cache hit; it is a plain
         * ArrayList with no locking.
         */
        public static List<DeviceData> mDeviceData = new ArrayList<>();

        /**
         * Loads the top-level setup categories. Offline, the callback fails at once with the
         * localized network-exception text; otherwise the outcome arrives later through the
         * IoTCallback.
         */
        public static void sendGategoryRootRequest(final ManualRootDataCallBack callBack) {
            if (NetworkUtils.isNetworkConnected()) {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setScheme(Scheme.HTTPS)
                        .setPath("/living/awss/enrollee/category/root/list")
                        .setApiVersion("1.0.0")
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // Transport failures are not logged and reach the caller with an empty
                        // message.
                        callBack.onFail("");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        String msg = "requestDistributionGuide onResponse. code:" + ioTResponse.getCode() + " data:" + ioTResponse.getData() + " message:" + ioTResponse.getMessage();
                        // Only code 200 counts as success. The data is then expected to be a
                        // JSONArray, which is turned back into text so fastjson can bind it to
                        // ManualRootData.
                        if (ioTResponse.getCode() == 200) {
                            List<ManualRootData> manualRootData = JSON.parseArray(((JSONArray) ioTResponse.getData()).toString(), ManualRootData.class);
                            // Example: with keys Health and Toys, Health matches an entry of
                            // CATEGORY_KEY_SET and keeps its name, while Toys matches none and
                            // gets the fixed fallback name below.
                            if (!CollectionUtils.isEmpty(manualRootData)) {
                                for (int i = 0; i < manualRootData.size(); i++) {
                                    boolean isExistCategoryKey = false;
                                    for (int j = 0; j < CATEGORY_KEY_SET.length; j++) {
                                        if (manualRootData.get(i).getCategoryKey().equals(CATEGORY_KEY_SET[j])) {
                                            isExistCategoryKey = true;
                                            break;
                                        }
                                    }
                                    // Only the display name changes; the entry stays in the list,
                                    // so callers still see every category the server returned.
                                    if (!isExistCategoryKey) {
                                        manualRootData.get(i).setCategoryName("其他");
                                    }
                                }
                            }
                            // The possibly renamed list is passed on even when it is empty.
                            callBack.onSuccess(manualRootData);
                        } else {
                            // Non-200 replies are logged with the server's localized message, but
                            // the caller gets an empty one.
                            ALog.e(NetBusiness.TAG, "code: " + ioTResponse.getCode() + "msg: " + ioTResponse.getLocalizedMsg());
                            callBack.onFail("");
                        }
                    }
                });

            } else {
                callBack.onFail(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
            }

        }
        /**
         * Loads the child categories under one parent, sent as superId. The id becomes text by
         * string concatenation, so a null id is sent as "null".
         */
        public static void requestGategoryNextRequest(Long categoryKeyID, final ManualRightDataCallBack callBack) {
            if (NetworkUtils.isNetworkConnected()) {
                // China-region installs query CATEGORY_NEXT_URL and all others CATEGORY_CHILD_URL;
                // both paths are sent with the same CATEGORY_NEXT_VERSION.
                String url = CountryUtils.judgeIsChina(AApplication.getInstance()) ?
                        ConstantsApi.CATEGORY_NEXT_URL : ConstantsApi.CATEGORY_CHILD_URL;
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setScheme(Scheme.HTTPS)
                        .setPath(url)
                        .setApiVersion(ConstantsApi.CATEGORY_NEXT_VERSION)
                        .addParam("superId", categoryKeyID + "")
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        callBack.onRightFailed("");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        String msg = "requestDistributionGuide onResponse. code:" + ioTResponse.getCode() + " data:" + ioTResponse.getData() + " message:" + ioTResponse.getMessage();
                        // On 200 the summary is logged at debug level and the JSONArray data is
                        // bound to ManualRightData with no renaming or filtering. Other codes log
                        // the same summary as a warning.
                        if (ioTResponse.getCode() == 200) {
                            ALog.d(NetBusiness.TAG, NetBusiness.PREFIX_CALL_RESULT + msg);
                            List<ManualRightData> manualRightData = JSON.parseArray(((JSONArray) ioTResponse.getData()).toString(), ManualRightData.class);
                            callBack.onRightSuccess(manualRightData);
                        } else {
                            ALog.w(NetBusiness.TAG, NetBusiness.PREFIX_CALL_RESULT + msg);
                            callBack.onRightFailed("");
                        }
                    }
                });
            } else {
                callBack.onRightFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
            }

        }

        /**
         * Loads one page of products in a category; pageNo and pageSize go to the server
         * unchanged, with no range checks here.
         */
        public static void requestProductList(final String categoryKeyID, final int pageNo, final int pageSize,final DeviceDataCallBack callBack) {
            if (NetworkUtils.isNetworkConnected()) {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath(ConstantsApi.CATEGORY_LIST_URL)
                        .setApiVersion(ConstantsApi.CATEGORY_LIST_VERSION)
                        .addParam("categoryKey", categoryKeyID)
                        .addParam("pageNo", pageNo)
                        .addParam("pageSize", pageSize)
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        ALog.e(NetBusiness.TAG, "requestProductList onFailure");
                        callBack.onFailed("");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        int code = ioTResponse.getCode();
                        Object data = ioTResponse.getData();
                        String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + GsonUtils.toJson(data) + " message:" + ioTResponse.getMessage();
                        // Here the data is a JSONObject whose "data" member holds the product
                        // array. A missing member raises JSONException, which becomes a failure
                        // with an empty message.
                        if (code == 200) {
                            ALog.d(NetBusiness.TAG, "requestProductList:" + NetBusiness.PREFIX_CALL_RESULT + msg);
                            JSONObject jsonObjectData = (JSONObject) data;
                            try {
                                List<DeviceData> deviceDataList = JSON.parseArray(jsonObjectData.getJSONArray("data").toString(), DeviceData.class);
                                callBack.onSuccess(deviceDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onFailed("");
                            }
                        } else {
                            ALog.w(NetBusiness.TAG, "requestProductList:" + NetBusiness.PREFIX_CALL_RESULT + msg);
                            callBack.onFailed("");
                        }
                    }
                });

            }else{
                callBack.onFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
            }
        }

        /**
         * Returns the app's supported product list: from mDeviceData when useCache is true and the
         * cache has entries, otherwise from the server. A cache hit calls back before this method
         * returns and passes the cache list itself, so caller edits change the cache.
         */
        public static void getSupportDeviceListFromSever(Boolean useCache, final DeviceDataCallBack callBack){
            if(useCache && !mDeviceData.isEmpty()){
                callBack.onSuccess(mDeviceData);
                return;
            }
            // No connectivity check precedes this request; like getZigbeeList it uses the iotAuth
            // auth type.
            IoTRequest ioTRequest = new IoTRequestBuilder()
                    .setPath("/thing/productInfo/getByAppKey")
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion("1.1.7")
                    .setAuthType("iotAuth")
                    .build();
            new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    callBack.onFailed("");
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    int code = ioTResponse.getCode();
                    Object data = ioTResponse.getData();
                    String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + GsonUtils.toJson(data) + " message:" + ioTResponse.getMessage();
                    if (code == 200){
                        ALog.d(NetBusiness.TAG, "requestProductList:" + NetBusiness.PREFIX_CALL_RESULT + msg);
                        // Parsing happens before the cache is cleared, so a bad reply leaves the
                        // old cache intact. Any exception, including a failed cast to JSONArray,
                        // is reported as a failure.
                        try {
                            JSONArray jsonObjectData = (JSONArray) data;
                            List<DeviceData> deviceDataList = JSON.parseArray(jsonObjectData.toString(), DeviceData.class);
                            mDeviceData.clear();
                            mDeviceData.addAll(deviceDataList);
                            // The caller gets the freshly parsed list, a separate object from
                            // mDeviceData, which now holds the same entries.
                            callBack.onSuccess(deviceDataList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailed("");
                        }
                    }
                    else {
                        ALog.w(NetBusiness.TAG, "requestProductList:" + NetBusiness.PREFIX_CALL_RESULT + msg);
                        callBack.onFailed("");
                    }
                }
            });
        }

        /**
         * Queries one page of gateway devices, asking for the PowerSwitch, LightSwitch and
         * WorkSwitch properties. Every outcome, offline included, is posted to the callback via
         * ThreadPool.MainThreadHandler or ThreadTools.runOnUiThread rather than called directly.
         */
        public static void getZigbeeList(int pageNo, int pageSize, final ZigbeeDataCallBack callBack) {
            ALog.d(NetBusiness.TAG, "+-->getZigbeeList");

            List<String> list = new ArrayList<>();
            list.add("PowerSwitch");
            list.add("LightSwitch");
            list.add("WorkSwitch");
            String path = "/living/device/query";
            if (NetworkUtils.isNetworkConnected()) {
                // homeId is read from the cached home selection at call time, so a home switch
                // affects only later calls.
                Map<String, Object> inMap = new HashMap<>();
                inMap.put("pageNo", pageNo);
                inMap.put("pageSize", pageSize);
                inMap.put("propertyIdentifiers", list);
                inMap.put("deviceNodeType", "GATEWAY");
                inMap.put("homeId", UserHomeCachHelper.userSelectHomeId());
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setScheme(Scheme.HTTPS)
                        .setAuthType("iotAuth")
                        .setPath(path)
                        .setApiVersion("1.0.0")
                        .setParams(inMap)
                        .build();
                new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        ALog.w(NetBusiness.TAG, NetBusiness.PREFIX_CALL_RESULT + "getZigbeeList fail");
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Transport failures report the localized retry text instead of an
                                // empty message.
                                callBack.onFailed(AApplication.getInstance().getString(R.string.component_network_error_retry));
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                        int code = ioTResponse.getCode();
                        String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + ioTResponse.getData() + " message:" + ioTResponse.getMessage();
                        if (code == 200) {
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) {
                                        // The raw response data is passed through untyped; parsing
                                        // is left to the callback.
                                        callBack.onSuccess(ioTResponse.getData());
                                    }
                                }
                            });
                        } else {
                            ALog.w(NetBusiness.TAG, NetBusiness.PREFIX_CALL_RESULT + "getZigbeeList fail code:" + ioTResponse.getCode());
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Non-200 replies pass on the server's localized message.
                                    callBack.onFailed(ioTResponse.getLocalizedMsg());
                                }
                            });
                        }
                    }
                });


            } else {
                // Offline, nothing is sent and the localized network-exception text is posted to
                // the callback.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        String strNetError = AApplication.getInstance().getResources().getString(R.string.component_network_exception);
                        ALog.d(TAG, "isNetworkConnected() " + strNetError);
                        callBack.onFailed(strNetError);
                    }
                });
            }
        }

    }
