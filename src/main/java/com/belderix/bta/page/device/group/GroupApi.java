/*
 * A singleton that wraps the cloud's control-group HTTP endpoints for listing, reading, creating,
 * editing and deleting device groups. Each public method packs its arguments into a parameter map
 * using the key names the server expects, then passes that map to sendRequest with an API version
 * and a path. sendRequest builds an authenticated HTTPS IoTRequest and sends it through the SDK
 * client. It posts both the failure and the response outcome back through the SDK's main-thread
 * handler, so callers can update views directly in their callbacks. Apart from the singleton
 * itself, the methods share no state.
 */
package com.belderix.bta.page.device.group;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupApi {

    private GroupApi() {
    }

    /**
     * Uses the holder idiom: INSTANCE is created when SingletonHolder is first loaded, and the
     * JVM's class initialisation guarantees this happens once without explicit locking.
     */
    public static final GroupApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GroupApi INSTANCE = new GroupApi();
    }


    /**
     * 请求可以添加控制组的产品列表
     * @param homeId
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void reqSupportProductList(String homeId,int pageNo, int pageSize, IoTCallback callback){
        // pageNo and pageSize are forwarded unchanged, so paging starts wherever the caller counts
        // from; the map is sent as the POST body.
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("pageNo", pageNo);
        parms.put("pageSize", pageSize);
        sendRequest("1.0.0", "/living/home/controlgroup/product/query", parms, callback);
    }


    /**
     * 请求控制组列表
     * @param homeId
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void reqGroupList(String homeId,int pageNo, int pageSize, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("pageNo", pageNo);
        parms.put("pageSize", pageSize);
        sendRequest("1.0.0", "/living/home/controlgroup/query", parms, callback);
    }


    /**
     * 控制组详情
     * @param homeId
     * @param groupId
     * @param callback
     */
    public void reqGroupDetail(String homeId,String groupId,IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("controlGroupId", groupId);
        sendRequest("1.0.0", "/living/home/controlgroup/get", parms, callback);
    }


    /**
     * 请求组内设备列表
     * @param homeId
     * @param groupId
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void reqGroupDevice(String homeId, String groupId, int pageNo, int pageSize, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("controlGroupId", groupId);
        parms.put("pageNo", pageNo);
        parms.put("pageSize", pageSize);

        // The property names are written as a JSON text and parsed by fastjson into an array. The
        // server therefore receives a list of identifiers rather than one string, asking it to
        // return these three switch states for each device.
        String propertyIdentifiers = "[" +
                "\"LightSwitch\"," +
                "\"PowerSwitch\"," +
                "\"WorkSwitch\"" +
                "]";
        parms.put("propertyIdentifiers", JSONObject.parseArray(propertyIdentifiers));

        // This endpoint, like create, is called with API version 1.0.1; the other calls use 1.0.0.
        sendRequest("1.0.1", "/living/home/controlgroup/device/query", parms, callback);
    }


    /**
     * 请求可以加入控制组的设备列表
     * @param homeId
     * @param productKey
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void reqAvailableDevice(String homeId,String productKey,int pageNo, int pageSize, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        // The home id sent here is whatever UserHomeCachHelper.userSelectHomeId() returns; the
        // homeId argument is not put into the map.
        parms.put("homeId", UserHomeCachHelper.userSelectHomeId());
        parms.put("productKey",productKey);
        parms.put("pageNo", pageNo);
        parms.put("pageSize", pageSize);
        // Adds boundControlGroup=false to the general device query, together with productKey, so
        // the listing is narrowed by those two values.
        parms.put("boundControlGroup",false);
        sendRequest("1.0.0", "/living/device/query", parms, callback);
    }

    /**
     * 创建控制组
     * @param homeId
     * @param name
     * @param productKey
     * @param iotIdList
     * @param callback
     */
    public void reqCreateGroup(String homeId,String name,String productKey,List<String> iotIdList, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("name", name);
        parms.put("productKey", productKey);
        parms.put("iotIdList", iotIdList);
        // Every group created through this method is requested with local control enabled.
        parms.put("enableLocalControl", true);
        sendRequest("1.0.1", "/living/home/controlgroup/create", parms, callback);
    }


    /**
     * 完全更新控制组内的设备，设备列表被完全替换
     * @param homeId
     * @param groupId
     * @param iotIdList
     * @param callback
     */
    public void reqUpdateGroupDevice(String homeId,String groupId,List<String> iotIdList, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("controlGroupId", groupId);
        // Because the endpoint replaces the whole membership, iotIdList must hold every device the
        // group should keep, not only the ones being added or removed.
        parms.put("iotIdList", iotIdList);
        sendRequest("1.0.0", "/living/home/controlgroup/device/full/update", parms, callback);
    }


    /**
     * 修改控制组名称
     * @param homeId
     * @param groupId
     * @param name
     * @param callback
     */
    public void reqUpdateGroupName(String homeId,String groupId,String name, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("controlGroupId", groupId);
        parms.put("name", name);
        sendRequest("1.0.0", "/living/home/controlgroup/update", parms, callback);
    }


    /**
     * 删除控制组
     * @param homeId
     * @param groupId
     * @param callback
     */
    public void reqDelGroup(String homeId,String groupId, IoTCallback callback){
        Map<String, Object> parms = new HashMap<>();
        parms.put("homeId",homeId);
        parms.put("controlGroupId", groupId);
        sendRequest("1.0.0", "/living/home/controlgroup/delete", parms, callback);
    }


    /**
     * 发送HTTP请求的方法
     * @param apiVersion 接口API版本
     * @param path 接口APIPath
     * @param params 接口POST携带的业务参数
     */
    void sendRequest(String apiVersion, String path,
                     final Map<String, Object> params, final IoTCallback ioTCallback) {
        // Every call uses the iotAuth authentication type over HTTPS; only the version, path and
        // params differ between the public methods.
        final IoTRequest request = new IoTRequestBuilder()
                .setApiVersion(apiVersion)
                .setPath(path)
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setParams(params)
                .build();

        // A new client factory is made for each call. The wrapper callback forwards nothing
        // directly; it re-posts each outcome through ThreadPool.MainThreadHandler, so the caller's
        // callback runs there rather than on the thread the client used.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest ioTRequest, final Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // ioTCallback is dereferenced inside the posted Runnable, so a null
                        // callback fails later on the handler's thread, not at the call site.
                        ioTCallback.onFailure(ioTRequest, e);
                    }
                });
            }

            @Override
            public void onResponse(final IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        ioTCallback.onResponse(ioTRequest, ioTResponse);
                    }
                });
            }
        });
    }
}
