/*
 * Implements the scene and automation data source by turning each call into an HTTPS request to a
 * fixed API path and version, then sending it through the shared TransitoryClient singleton. Each
 * public method first checks its arguments. On bad input it calls onFail (if a callback was
 * given), logs the error and sends nothing. Otherwise it fills a raw HashMap of parameters, builds
 * the request with getRequest and dispatches it with send. Replies come back on the callback:
 * client errors go to onFail unchanged, and every server reply goes to onSuccess after
 * toResponseModel copies it.
 */
package com.belderix.bta.data.source.remote;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.belderix.bta.channel.apiclient.TransitoryClient;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.IIntelligenceDataSource;

import java.util.HashMap;
import java.util.Map;

public class IoTApiClient implements IIntelligenceDataSource {

    private static final String TAG = "IoTApiClient";

    @Override
    public void createScene(SceneInfo sceneInfo, String homeId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "createScene() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        // The catalogId is required because the branch below reads it. Failing here calls onFail
        // directly on the caller's thread, before any network work.
        if (sceneInfo == null || TextUtils.isEmpty(sceneInfo.catalogId)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneInfo invalid."));
            }
            ALog.e(TAG, "createScene sceneInfo invalid.");
            return;
        }

        // A raw Map is used so values of mixed types fit. enable, name, icon, iconColor and homeId
        // are put even when null, so those keys exist in the map with null values.
        Map params = new HashMap<>();
        params.put("enable", sceneInfo.enable);
        params.put("name", sceneInfo.name);
        params.put("icon", sceneInfo.icon);
        params.put("iconColor", sceneInfo.iconColor);
        params.put("catalogId", sceneInfo.catalogId);
        params.put("homeId", homeId);

        // For example, catalogId "1" with null caConditions sends mode and sceneType but leaves
        // out the caConditions key entirely. Any other catalogId, such as "2", takes the else
        // branch instead.
        if (sceneInfo.catalogId.equals("1")) {
            if (sceneInfo.caConditions != null) {
                params.put("caConditions", sceneInfo.caConditions);
            }
            params.put("mode", sceneInfo.mode);
            params.put("sceneType", sceneInfo.sceneType);
        } else {
            if (sceneInfo.description != null) {
                params.put("description", sceneInfo.description);
            }
            if (sceneInfo.triggers != null) {
                params.put("triggers", sceneInfo.triggers);
            }
            if (sceneInfo.conditions != null) {
                params.put("conditions", sceneInfo.conditions);
            }
        }

        // actions is added in both branches without a null check.
        params.put("actions", sceneInfo.actions);

        // Create uses API version 1.0.1 and update uses 1.0.0. Each version string is sent exactly
        // as written.
        send(getRequest("/living/scene/create", "1.0.1", params), callback);
    }

    @Override
    public void updateScene(SceneInfo sceneInfo, final IIntelligenceCallback callback) {
        ALog.d(TAG, "updateScene() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        if (sceneInfo == null || TextUtils.isEmpty(sceneInfo.catalogId)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneInfo invalid."));
            }
            ALog.e(TAG, "updateScene sceneInfo invalid.");
            return;
        }

        Map params = new HashMap<>();
        // Only catalogId is validated above, so a null sceneId still reaches the map.
        params.put("sceneId", sceneInfo.sceneId);
        params.put("enable", sceneInfo.enable);
        params.put("name", sceneInfo.name);
        params.put("icon", sceneInfo.icon);
        params.put("iconColor", sceneInfo.iconColor);
        params.put("catalogId", sceneInfo.catalogId);

        if (sceneInfo.catalogId.equals("1")) {
            if (sceneInfo.caConditions != null) {
                params.put("caConditions", sceneInfo.caConditions);
            }
            params.put("mode", sceneInfo.mode);
            params.put("sceneType", sceneInfo.sceneType);
        } else {
            if (sceneInfo.triggers != null) {
                params.put("triggers", sceneInfo.triggers);
            }
            if (sceneInfo.conditions != null) {
                params.put("conditions", sceneInfo.conditions);
            }
        }

        if (sceneInfo.description != null) {
            params.put("description", sceneInfo.description);
        }
        params.put("actions", sceneInfo.actions);

        // reBind is sent on every update, alongside the scene body.
        params.put("reBind", sceneInfo.reBind);

        send(getRequest("/living/scene/update", "1.0.0", params), callback);
    }

    @Override
    public void updateAutoSceneSwitch(Scene sceneInfo, final IIntelligenceCallback callback) {
        ALog.d(TAG, "updateAutoSceneSwitch() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        if (sceneInfo == null || TextUtils.isEmpty(sceneInfo.id)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneInfo invalid."));
            }
            ALog.e(TAG, "updateAutoSceneSwitch sceneInfo invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("sceneId", sceneInfo.id);
        params.put("enable", sceneInfo.enable);

        send(getRequest("/living/scene/switch", "1.0.0", params), callback);
    }

    @Override
    public void getSceneInfo(String sceneId, String catalogId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneInfo() called with: sceneId = [" + sceneId + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(sceneId)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneId invalid."));
            }
            ALog.e(TAG, "getSceneInfo sceneId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("sceneId", sceneId);
        if (!TextUtils.isEmpty(catalogId)) {
            params.put("catalogId", catalogId);
        }

        send(getRequest("/living/scene/info/get", "1.0.0", params), callback);
    }

    @Override
    public void getSceneList(int pageNum, int pageSize, String catalogId, String homeId, Map filter,
                             final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], catalogId = [" + catalogId + "], extra = [" + filter + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1 || TextUtils.isEmpty(catalogId)) {
            if (callback != null) {
                callback.onFail(new Exception("getSceneList params invalid."));
            }
            ALog.e(TAG, "getSceneList request params invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNo", pageNum);
        params.put("pageSize", pageSize);
        params.put("catalogId", catalogId);
        params.put("homeId", homeId);
        // Filter entries are copied in last, so a filter key overrides the value set above. For
        // example, pageSize 10 with filter {pageSize: 50} sends 50.
        if (filter != null) {
            params.putAll(filter);
        }

        send(getRequest("/living/scene/query", "1.0.1", params), callback);
    }

    @Override
    public void getAllScenes(int pageNum, int pageSize, String homeId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getAllScenes() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1) {
            if (callback != null) {
                callback.onFail(new Exception("getAllScenes params invalid."));
            }
            ALog.e(TAG, "getAllScenes request params invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNo", pageNum); //	页码		页码，从1开始
        params.put("pageSize", pageSize); //	每页记录数		每页记录数
        params.put("homeId", homeId); //	家庭空间ID

        send(getRequest("/scene/list/all", "1.0.2", params), callback);
    }

    @Override
    public void deleteScene(String sceneId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "deleteScene() called with: sceneID = [" + sceneId + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(sceneId)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneId invalid."));
            }
            ALog.e(TAG, "deleteScene sceneId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("sceneId", sceneId);

        send(getRequest("/living/scene/delete", "1.0.0", params), callback);
    }

    @Override
    public void reorderScene(String groupId, String homeId, String sceneId, int targetOrder, IIntelligenceCallback callback) {
        Map params = new HashMap();
        params.put("groupId", groupId);
        params.put("homeId", homeId);
        params.put("sceneId", sceneId);
        params.put("targetOrder", targetOrder);
        send(getRequest("/scene/list/reorder", "1.0.6", params), callback);
    }

    @Override
    public void fireScene(String sceneID, final IIntelligenceCallback callback) {
        ALog.d(TAG, "fireScene() called with: sceneId = [" + sceneID + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(sceneID)) {
            if (callback != null) {
                callback.onFail(new Exception("sceneId invalid."));
            }
            ALog.e(TAG, "fireScene sceneId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("sceneId", sceneID);

        send(getRequest("/scene/fire", "1.0.2", params), callback);
    }

    @Override
    public void getSceneLogList(int pageNum, int pageSize, long nowTime, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneLogList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], nowTime = [" + nowTime + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1) {
            if (callback != null) {
                callback.onFail(new Exception("pageNum or pageSize invalid."));
            }
            ALog.e(TAG, "getSceneLogList pageNum or pageSize invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNo", pageNum); //	页码	int	页码，从1开始
        params.put("pageSize", pageSize); //	每页记录数	int	每页记录数
        params.put("nowTime", nowTime); //	当前时间		时间戳
        send(getRequest("/scene/log/list/get", "1.0.5", params), callback);
    }

    @Override
    public void getSceneFailLogDetail(int pageNum, int pageSize, String logID, String sceneId, Map filter, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneFailLogDetail() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], logId = [" + logID + "], sceneId = [" + sceneId + "], extra = [" + filter + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1 || TextUtils.isEmpty(logID) || TextUtils.isEmpty(sceneId)) {
            if (callback != null) {
                callback.onFail(new Exception("request params invalid."));
            }
            ALog.e(TAG, "getSceneFailLogDetail request params invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNo", pageNum); //	页码	int	页码，从1开始
        params.put("pageSize", pageSize); //	每页记录数	int	每页记录数
        params.put("logId", logID); //	String	日志ID
        params.put("sceneId", sceneId); //	场景ID	String
        if (filter != null) {
            params.putAll(filter);
        }

        send(getRequest("/scene/failedlog/get", "1.0.4", params), callback);
    }

    @Override
    public void getSceneThingList(int pageNum, int pageSize, int flowType, String homeId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneThingList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1) {
            if (callback != null) {
                callback.onFail(new Exception("pageNum or pageSize invalid."));
            }
            ALog.e(TAG, "getSceneThingList pageNum or pageSize invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNum", pageNum); //	pageNum	页码，从1开始
        params.put("pageSize", pageSize); //	每页记录数
        params.put("flowType", flowType); //	联动类型
        params.put("homeId", homeId); //	家庭空间ID
        send(getRequest("/scene/thing/list", "1.0.6", params), callback);
    }

    @Override
    public void getSceneThingAbility(String iotId, int flowType, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneThingAbility() called with: iotId = [" + iotId + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(iotId)) {
            if (callback != null) {
                callback.onFail(new Exception("iotId invalid."));
            }
            ALog.e(TAG, "getSceneThingAbility iotId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("iotId", iotId); //	设备iotId
        params.put("flowType", flowType); //	联动类型

        send(getRequest("/iotid/scene/ability/list", "1.0.2", params), callback);
    }

    @Override
    public void getSceneThingAbilityWithTSL(String iotId, int flowType, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneThingAbilityWithTSL() called with: iotId = [" + iotId + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(iotId)) {
            if (callback != null) {
                callback.onFail(new Exception("iotId invalid."));
            }
            ALog.e(TAG, "getSceneThingAbilityWithTSL iotId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("iotId", iotId); //	设备iotId
        params.put("flowType", flowType); //	联动类型

        send(getRequest("/iotid/scene/ability/tsl/list", "1.0.2", params), callback);
    }

    @Override
    public void getSceneNoticeThingList(int pageNum, int pageSize, boolean authType, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneNoticeThingList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], authType = [" + authType + "], callback = [" + callback + "]");

        if (pageNum < 1 || pageSize < 1) {
            if (callback != null) {
                callback.onFail(new Exception("pageNum or pageSize invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingList pageNum or pageSize invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("pageNum", pageNum); //	pageNum	页码，从1开始
        params.put("pageSize", pageSize); //	每页记录数
        params.put("authType", authType); //	是否过滤

        send(getRequest("/scene/enable/notice/alarm/device/list", "1.0.3", params), callback);
    }

    @Override
    public void getSceneNoticeThingAbility(String iotId, final IIntelligenceCallback callback) {
        ALog.d(TAG, "getSceneNoticeThingAbility() called with: iotId = [" + iotId + "], callback = [" + callback + "]");

        if (TextUtils.isEmpty(iotId)) {
            if (callback != null) {
                callback.onFail(new Exception("iotId invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingAbility iotId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("iotId", iotId); //	设备iotId

        send(getRequest("/scene/device/alarm/info/list", "1.0.3", params), callback);
    }


    @Override
    public void querySceneWeatherLocation(String longitude, IIntelligenceCallback callback) {
        if (TextUtils.isEmpty(longitude)) {
            if (callback != null) {
                callback.onFail(new Exception("queryPattern invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingAbility iotId invalid.");
            return;
        }

        Map params = new HashMap<>();
        params.put("queryPattern", longitude); //	模糊查询条件

        send(getRequest("/living/scene/weather/location/query", "1.0.0", params), callback);
    }

    @Override
    public void getSceneWeatherLocation(float longitude, float latitude, IIntelligenceCallback callback) {
        Map params = new HashMap<>();
        params.put("longitude", longitude); //经度
        params.put("latitude", latitude); //纬度
        send(getRequest("/living/scene/weather/location/get", "1.0.0", params), callback);
    }

    @Override
    public void sceneDeviceOfflineCheck(String sceneId, IIntelligenceCallback callback) {
        Map params = new HashMap<>();
        params.put("sceneId", sceneId); //场景ID
        send(getRequest("/living/scene/device/offline/check", "1.0.0", params), callback);
    }


    /**
     * Builds an HTTPS request with the given path, version and params and the iotAuth auth type.
     * It returns null when path or version is empty, which never happens for the constant
     * arguments used in this class.
     */
    private IoTRequest getRequest(String path, String apiVersion, Map params) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(apiVersion)) {
            ALog.e(TAG, "getRequest params error.");
            return null;
        }
        return new IoTRequestBuilder()
            .setPath(path)
            .setScheme(Scheme.HTTPS)
            .setApiVersion(apiVersion)
            .setParams(params)
            .setAuthType("iotAuth")
            .build();
    }

    /**
     * Dispatches the request asynchronously through the TransitoryClient singleton. With a null
     * callback both outcomes are dropped silently.
     */
    private void send(IoTRequest request, final IIntelligenceCallback callback) {
        TransitoryClient.getInstance().asynRequest(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (callback != null) {
                    callback.onSuccess(toResponseModel(request, response));
                }
            }
        });
    }

    /**
     * Copies id, code, data, rawData, message and localizedMsg from the response. When the request
     * is known it also attaches the sent params, so a caller can match a reply to its request.
     */
    private ResponseModel toResponseModel(IoTRequest request, IoTResponse response) {
        ResponseModel model = new ResponseModel();
        model.id = response.getId();
        model.code = response.getCode();
        model.data = response.getData();
        model.rawData = response.getRawData();
        model.message = response.getMessage();
        model.localizedMsg = response.getLocalizedMsg();
        // The request may be null. In that case requestParams keeps its default value.
        if (request != null) {
            model.requestParams = request.getParams();
        }
        return model;
    }
}
