/*
 * Builds the parameters for a paged query of the user's devices and sends them through
 * BaseApiClient, with the result delivered to the given callback. A single instance is created
 * lazily by getInstance.
 */
package com.belderix.bta.page.device.home.device;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.HashMap;
import java.util.Map;

public class HomeDeviceModel implements IHomeDeviceModel {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HomeDeviceModel homeDeviceModel;

    public static HomeDeviceModel getInstance() {
        if (homeDeviceModel == null) {
            homeDeviceModel = new HomeDeviceModel();
        }
        return homeDeviceModel;
    }

    @Override
    public void userDevcieQuery(String deviceType, String myRole, String homeId, String excludedRoomId, String productKey, int pageNo, int pageSize, ApiDataCallBack apiDataCallBack) {
        Map<String, Object> arg = new HashMap<>();
        arg.put("pageNo", pageNo);
        arg.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(deviceType)) {
            arg.put("deviceType", deviceType);
        }
        if (!TextUtils.isEmpty(myRole)) {
            arg.put("myRole", myRole);
        }
        if (!TextUtils.isEmpty(homeId)) {
            arg.put("homeId", homeId);
        }
        if (!TextUtils.isEmpty(excludedRoomId)) {
            arg.put("excludedRoomId", excludedRoomId);
        }
        if (!TextUtils.isEmpty(productKey)) {
            arg.put("productKey", productKey);
        }
        // 指定要查询的开关属性
        arg.put("propertyIdentifiers", JSONObject.parseArray("[\"LightSwitch\",\"PowerSwitch\",\"WorkSwitch\"]"));
        // The request path and API version are fixed; the response goes only to apiDataCallBack.
        BaseApiClient.send("/living/device/query", "1.0.0", arg, apiDataCallBack);
    }


}
