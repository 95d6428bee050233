/*
 * Wraps the home-management endpoints. Each method packs its arguments into a new map and passes
 * it to BaseApiClient.send with an endpoint path and the version "1.0.0". The result reaches the
 * caller only through the ApiDataCallBack it passed in. The methods keep no state between calls,
 * so they can be called in any order. The only shared state is the instance created lazily by
 * getInstance.
 */
package com.belderix.bta.page.device.home.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.HashMap;
import java.util.Map;

public class HomeManagerModel implements IHomeManagerModel {

    /**
     * Holds the instance created by the first getInstance call; it stays null until then.
     */
    private static HomeManagerModel homeManagerModel;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static HomeManagerModel getInstance() {
        if (homeManagerModel == null) {
            homeManagerModel = new HomeManagerModel();
        }
        return homeManagerModel;
    }

    /**
     * "获取家庭列表信息"
     */
    @Override
    public void getHomeListData(final ApiDataCallBack callBack) {
        // Asks only for page 1 with ten entries per page; this method takes no paging parameters.
        Map<String, Object> request = new HashMap<>();
        request.put("pageNo", 1);
        request.put("pageSize", 10);
        BaseApiClient.send("/living/home/query", "1.0.0", request, callBack);
    }

    /**
     * 设置当前家庭
     */
    @Override
    public void userProfileUpdate(String homeId, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        BaseApiClient.send("/living/home/current/update", "1.0.0", request, callBack);
    }

    /**
     * Queries a home's devices page by page; pageNo and pageSize are passed through unchanged, so
     * the caller controls paging.
     */
    @Override
    public void userHomeDeviceQuery(String homeId, int pageNo, int pageSize, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        request.put("pageNo", pageNo);
        request.put("pageSize", pageSize);
        // Adds the same three property identifiers to every device query, parsed each call from
        // the JSON literal into a fastjson array, so the request names those switch properties.
        request.put("propertyIdentifiers", JSONObject.parseArray("[\"LightSwitch\",\"PowerSwitch\",\"WorkSwitch\"]"));
        BaseApiClient.send("/living/home/element/query", "1.0.0", request, callBack);
    }

    /**
     * Moves one element of a home to targetOrder; the value is sent as given, with no range check
     * here.
     */
    @Override
    public void userHomeDeviceReorder(String homeId, String elementId, int targetOrder, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        request.put("elementId", elementId);
        request.put("targetOrder", targetOrder);
        BaseApiClient.send("/living/home/element/reorder", "1.0.0", request, callBack);
    }

    /**
     * Requests the current weather for the given locationId.
     */
    @Override
    public void userhomeWeatherCurrentGet(String locationId, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("locationId", locationId);
        BaseApiClient.send("living/weather/current/get", "1.0.0", request, callBack);
    }

    /**
     * "创建家庭信息"
     */
    @Override
    public void addHomeInfo(String name, final ApiDataCallBack callBack) {
        // Only the name is sent when a home is created; homeId and locationId are set through
        // other requests.
        Map<String, Object> request = new HashMap<>();
        request.put("name", name);
        BaseApiClient.send("/living/home/create", "1.0.0", request, callBack);
    }

    /**
     * "修改当前家庭名字"
     */
    @Override
    public void updateHomeName(String homeId, String name, String locationId, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        request.put("name", name);
        // locationId is optional: null or an empty string leaves the key out of the request, so a
        // rename alone sends no location.
        if (!TextUtils.isEmpty(locationId)) {
            request.put("locationId", locationId);
        }
        BaseApiClient.send("/living/home/update", "1.0.0", request, callBack);
    }

    /**
     * "修改当前家庭位置"
     */
    @Override
    public void updateHomeLocation(String homeId, String locationId, String province, String city, String district, String address, String detailAddress, final ApiDataCallBack callBack) {
        // Uses the same /living/home/update endpoint as updateHomeName; this request carries
        // homeId and locationId.
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        request.put("locationId", locationId);
        BaseApiClient.send("/living/home/update", "1.0.0", request, callBack);
    }

    /**
     * “查询家庭详情”
     */
    @Override
    public void getHomeDetailInfo(String homeId, final ApiDataCallBack callBack) {
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        BaseApiClient.send("/living/home/get", "1.0.0", request, callBack);
    }

    /**
     * “删除家庭”
     */
    @Override
    public void deleteHomeData(String homeId, final ApiDataCallBack callBack) {
        // Sends only homeId; the callback is the only report of whether the deletion succeeded.
        Map<String, Object> request = new HashMap<>();
        request.put("homeId", homeId);
        BaseApiClient.send("/living/home/delete", "1.0.0", request, callBack);
    }
}
