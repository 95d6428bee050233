/*
 * Exposes two JavaScript-callable request methods to a web panel through DSBridge; each parses the
 * incoming message and answers through its CompletionHandler with an org.json object holding code,
 * data and/or message. fetch sends the message as an IoT API request over HTTPS and maps the
 * IoTResponse into that shape. fetchOwnServer joins the relative URL to the base URL and
 * dispatches by HTTP method to four Rx helpers, which share onSuccees for results and completeFail
 * for errors. GET requests to the linkage-condition path go to MXIlopHelper instead, and
 * linkageCondSuccess reshapes their reply. Successful calls to the two unbind paths also post a
 * sticky RefreshMyDeviceEvent.
 */
package com.belderix.bta.page.device.home.panel;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.RefreshMyDeviceEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class RequestBridgeJsApi {
    public static final String TAG = "RequestBridgeJsApi";

    /**
     * Bridge entry for IoT API calls. The string form of varMsg must be a JSON object with url,
     * version, authType and a data object, and the inner map of that data object becomes the
     * request parameters.
     */
    @JavascriptInterface
    public void fetch(Object varMsg, final CompletionHandler handler) {

        Log.d("RequestBridgeJsApi<<fetch>>", varMsg.toString());
        final JSONObject msgObj = JSON.parseObject(varMsg.toString());
        final JSONObject paramsObj = msgObj.getJSONObject("data");

        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath(msgObj.getString("url"))
                .setApiVersion(msgObj.getString("version"))
                .setAuthType(msgObj.getString("authType"))
                .setParams(paramsObj.getInnerMap())
                .build();
        // A transport failure completes the call with the exception text as message and no code
        // key.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                completeFail(handler, null, String.valueOf(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any code other than 200 is reported as code plus message, preferring the
                // localized message when it is non-empty; for example, a 401 with an empty
                // localized text reports getMessage() instead.
                int code = ioTResponse.getCode();
                String url = msgObj.getString("url");
                try {
                    if (code != 200) {
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        jsonObject.put("code", code);
                        if (TextUtils.isEmpty(ioTResponse.getLocalizedMsg())){
                            jsonObject.put("message", ioTResponse.getMessage());
                        } else{
                            jsonObject.put("message", ioTResponse.getLocalizedMsg());
                        }
                        handler.complete(jsonObject);
                    } else {
                        //接口成功调用，更新数据
                        if ("/uc/unbindAccountAndDev".equalsIgnoreCase(url) || "/awss/subdevice/unbind".equalsIgnoreCase(url)) {//删除设备
                            //更新我的设备列表
                            RefreshMyDeviceEvent deviceEvent = new RefreshMyDeviceEvent();
                            //获取当前设备iotID
                            deviceEvent.iotID = paramsObj.getString("iotId");
                            // For the account unbind and subdevice unbind paths, which are matched
                            // case-insensitively, the removed device's iotId is posted as a sticky
                            // event. Because it is sticky, a subscriber that registers later still
                            // receives it and can refresh the device list.
                            EventBus.getDefault().postSticky(deviceEvent);
                        }
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        jsonObject.put("code", code);
                        // Data is added only when it is present and its text is non-empty. A
                        // String is stored as is; anything else is re-parsed from its text by
                        // JSONTokener, so JS receives a nested object or array rather than a
                        // quoted string. For example, data whose text is {"a":1} arrives as an
                        // object with a = 1.
                        if (ioTResponse.getData() != null && !TextUtils.isEmpty(ioTResponse.getData().toString())){
                            Object o = ioTResponse.getData();
                            if (o instanceof String){
                                jsonObject.put("data", o);
                            } else{
                                jsonObject.put("data", new org.json.JSONTokener(ioTResponse.getData().toString()).nextValue());
                            }
                        }
                        Log.d(TAG, "fetch--complete->" + jsonObject.toString());
                        handler.complete(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge entry for the app's own server. varMsg must carry method, a relative url and a data
     * object, and the inner map of that data object is passed as the parameter map.
     */
    @JavascriptInterface
    public void fetchOwnServer(Object varMsg, final CompletionHandler handler) {
        Log.d("RequestBridgeJsApifetchOwnServer=",varMsg.toString());
        final JSONObject msgObj = JSON.parseObject(varMsg.toString());
        final JSONObject paramsObj = msgObj.getJSONObject("data");
        //根据方法定义接口内的方法Method
        String strMethod = msgObj.getString("method");
        // Example: url "device/list" becomes BASE_URL + "/device/list".
        String strURL = CommonUtil.INSTANCE.getBASE_URL() +"/" +msgObj.getString("url") ;
        //Method判断
        if (strMethod.equals("GET")){
            Log.d("RequestBridgeJsApimethod=","GET");
            //get请求
            onGetRequest(paramsObj.getInnerMap(),strURL,handler);
        } else if (strMethod.equals("POST")) {
            Log.d("RequestBridgeJsApimethod=","POST");
            //post请求
            onPOSTRequest(paramsObj.getInnerMap(),strURL,handler);
        } else if (strMethod.equals("PUT")){
            Log.d("RequestBridgeJsApimethod=","PUT");
            //put请求
            onPUTRequest(paramsObj.getInnerMap(),strURL,handler);
        } else if (strMethod.equals("DELETE")) {
            Log.d("RequestBridgeJsApimethod=","DELETE");
            //DELETE请求
            onDELETERequest(paramsObj.getInnerMap(),strURL,handler);
        }
    }

    /**
     * Wraps a server bean as {code, data, message}. The data is serialized by Gson and re-parsed
     * by JSONTokener so it reaches JS as JSON structure, and null data becomes an empty string.
     */
    private void onSuccees(MXBaseBean<Object> objects,CompletionHandler handler){
        Log.d("RequestBridgeJsApionSuccees=",objects.toString());
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("code",objects.getCode());
            jsonObject.put("data",objects.getData() == null ? "" : new org.json.JSONTokener(
                    new Gson().toJson(objects.getData())).nextValue());
            jsonObject.put("message",objects.getMessage());
            Log.d(TAG,"jsonData"+jsonObject.toString());
            handler.complete(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared error reply. The code key is written only when code is non-null, so Rx and IoT
     * transport errors reach JS with message alone, while linkage failures also include the server
     * code.
     */
    private static void completeFail(CompletionHandler handler, Integer code, String message) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            if (code != null) {
                jsonObject.put("code", code);
            }
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when a put throws, so the bridge call is still answered.
        handler.complete(jsonObject);
    }

    /**
     * Answers the linkage-condition GET from MXIlopHelper instead of the own server. The device id
     * is read from the lowercase "iotid" parameter.
     */
    private void linkageCondSuccess(Map<String,Object> paramsMap,CompletionHandler handler){
        MXIlopHelper.INSTANCE.findLinkageCond(paramsMap.get("iotid").toString(), new ApiDataCallBack<List<LinkageCond>>() {
            @Override
            public void onSuccess(List<LinkageCond> objects) {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Each condition becomes {identifier, name, opCode, dataType:{specs, type}}, with
                // specs copied key by key. A JSONException on one item drops only that item, and
                // the remaining items are still added.
                for (LinkageCond linkageCond : objects){
                    try {
                        org.json.JSONObject object = new org.json.JSONObject();
                        object.put("identifier",linkageCond.getIdentifier());
                        object.put("name",linkageCond.getName());
                        object.put("opCode",linkageCond.getOpCode());
                        //dataType对象
                        org.json.JSONObject object2 = new org.json.JSONObject();

                        //specs对象
                        org.json.JSONObject object3 = new org.json.JSONObject();
                        //遍历linkageCond.getDataType().getSpecs()
                        for (Map.Entry entry : linkageCond.getDataType().getSpecs().entrySet()) {
                            object3.put(""+(String) entry.getKey(),entry.getValue());
                        }
                        object2.put("specs",object3);
                        object2.put("type",linkageCond.getDataType().getType());
                        object.put("dataType",object2);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Success is always reported as code 0 with the list wrapped as data.list,
                    // unlike onSuccees, which forwards the server's own code.
                    jsonObject.put("code",0);
                    jsonObject.put("data",new org.json.JSONObject().put("list", jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG,"jsonData"+jsonObject.toString());
                handler.complete(jsonObject);
            }

            @Override
            public void onFail(int code, String msg) {
                completeFail(handler, code, msg);
            }
        });
    }

    /**
     * The four Rx request helpers share this shape. The call runs on the io scheduler and results
     * are observed on the Android main thread, so onSuccees and completeFail answer the bridge
     * from the main thread. onNext forwards the bean, and onError reports the throwable text
     * without a code.
     */
    private void onDELETERequest(Map<String,Object> paramsMap,String strURL,CompletionHandler handler){
        HttpHelper.INSTANCE.getService().fetchOwnServerDELETE(strURL,paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MXBaseBean<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MXBaseBean<Object> objects) {
                        Log.d("RequestBridgeJsApionNext=",objects.toString());
                        onSuccees(objects,handler);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RequestBridgeJsApionError=",e.toString());
                        completeFail(handler, null, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        Log.d("RequestBridgeJsApionComplete=","objects.toString()");
                    }
                });

    }

    /**
     * Same flow as onDELETERequest, calling fetchOwnServerPUT.
     */
    private void onPUTRequest(Map<String,Object> paramsMap,String strURL,CompletionHandler handler){
        HttpHelper.INSTANCE.getService().fetchOwnServerPUT(strURL,paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MXBaseBean<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MXBaseBean<Object> objects) {
                        Log.d("RequestBridgeJsApionNext=",objects.toString());
                        onSuccees(objects,handler);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RequestBridgeJsApionError=",e.toString());
                        completeFail(handler, null, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        Log.d("RequestBridgeJsApionComplete=","objects.toString()");
                    }
                });

    }

    /**
     * Same flow as onDELETERequest, calling fetchOwnServerPOST.
     */
    private void onPOSTRequest(Map<String,Object> paramsMap,String strURL,CompletionHandler handler){
        HttpHelper.INSTANCE.getService().fetchOwnServerPOST(strURL,paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MXBaseBean<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MXBaseBean<Object> objects) {
                        Log.d("RequestBridgeJsApionNext=",objects.toString());
                        onSuccees(objects,handler);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("RequestBridgeJsApionError=",e.toString());
                        completeFail(handler, null, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        Log.d("RequestBridgeJsApionComplete=","objects.toString()");
                    }
                });

    }

    private void onGetRequest(Map<String,Object> paramsMap,String strURL,CompletionHandler handler){
        Log.d("RequestBridgeJsApimethod=",paramsMap.toString());
        // Any URL containing device/linkage/cond is answered by linkageCondSuccess and never
        // reaches fetchOwnServerGET.
        if (strURL.contains("device/linkage/cond")){
            linkageCondSuccess(paramsMap,handler);
        } else {
            HttpHelper.INSTANCE.getService().fetchOwnServerGET(strURL,paramsMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MXBaseBean<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MXBaseBean<Object> objects) {
                            Log.d("RequestBridgeJsApionNext=",objects.toString());
                            onSuccees(objects,handler);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("RequestBridgeJsApionError=",e.toString());
                            completeFail(handler, null, e.toString());
                        }

                        @Override
                        public void onComplete() {
                            Log.d("RequestBridgeJsApionComplete=","objects.toString()");
                        }
                    });
        }

    }

}
