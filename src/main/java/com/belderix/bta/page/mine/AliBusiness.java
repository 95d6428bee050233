/*
 * Static helpers that fetch product lists from the Aliyun IoT API client and hand them to a
 * DeviceDataCallBack as DeviceData lists. Each method builds an IoTRequest, sends it
 * asynchronously through a client from IoTAPIClientFactory and, on response code 200, converts the
 * returned JSON array with fastjson. Other codes and transport failures call onFailed with an
 * empty message. requestProductList first checks connectivity and fails at once with a localized
 * network-error string; getSupportDeviceListFromSever sends without that check, over HTTPS and
 * with the iotAuth auth type.
 */
package com.belderix.bta.page.mine;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.page.mine.callback.DeviceDataCallBack;
import com.belderix.bta.utils.NetworkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliBusiness {
    private static final String TAG = "provision-AliBusiness";

    /**
     * Filters by categoryKey and pages with pageNo and pageSize, which are sent to the server
     * exactly as given.
     */
    public static void requestProductList(String categoryKey, int pageNo, int pageSize, final DeviceDataCallBack callBack){
        // When offline, the callback's onFailed runs synchronously on the calling thread and no
        // request is sent.
        if (NetworkUtils.isNetworkConnected()){
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/awss/enrollee/product/list")//设置path
                    .setApiVersion("1.0.2")
                    .addParam("categoryKey", categoryKey)
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .build();

            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    ALog.e(TAG, "requestProductList onFailure");
                    // Transport failures report an empty string, whereas the offline case carries
                    // a readable message.
                    callBack.onFailed("");
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    int code = response.getCode();
                    Object data = response.getData();
                    //获取 code、data、message中的值
                    String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + GsonUtils.toJson(data)
                            + " message:" + response.getMessage();

                    if (code==200) {
                        ALog.d(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);
                        // This endpoint returns an object that wraps the product list under the
                        // key "data", unlike the other endpoint, whose data is the array itself.
                        JSONObject jsonObject = (JSONObject) data;
                        try {
                            // The org.json array is turned back into a string so fastjson can map
                            // each element to a DeviceData.
                            JSONArray response_data = jsonObject.getJSONArray("data");
                            //json转对象list
                            List<DeviceData> dataList = JSON.parseArray(response_data.toString(), DeviceData.class);
                            callBack.onSuccess(dataList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ALog.w(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);
                        callBack.onFailed("");
                    }
                }
            });

        }else {
            //无网络时返回错误提示
            callBack.onFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
        }
    }

    /**
     * Asks for the product info tied to the app key, with no network check beforehand, so an
     * offline device reaches onFailure through the client instead.
     */
    public static void getSupportDeviceListFromSever(final DeviceDataCallBack callBack) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/productInfo/getByAppKey")//设置path
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.1.3")
                .setAuthType(MineAPIClientConstants.APICLIENT_IOTAUTH)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callBack.onFailed("");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                Object data = response.getData();
                //获取 code、data、message中的值
                String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + GsonUtils.toJson(data)
                        + " message:" + response.getMessage();

                if (code==200) {
                    ALog.d(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);


                    try {
                        // Here the response data is expected to be a JSONArray already; the cast
                        // and the parse sit in the same try block.
                        JSONArray response_data = (JSONArray) data;
                        //json转对象list
                        List<DeviceData> dataList = JSON.parseArray(response_data.toString(), DeviceData.class);
                        callBack.onSuccess(dataList);
                    }catch (Exception e ) {
                        e.printStackTrace();
                    }

                } else {
                    ALog.w(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);
                    callBack.onFailed("");
                }
            }
        });
    }

    public static final  String ROOT_TAG = "provision-";

    /**
     * Prepended to the result logs so that both success and warning lines carry the same marker.
     */
    public static final String PREFIX_CALL_RESULT = "+<--";
}
