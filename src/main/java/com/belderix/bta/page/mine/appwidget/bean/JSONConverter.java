/*
 * Turns JSON text into bean lists for the widget screens, using fastjson. Each public method
 * builds a new list and parses inside a try block; on any exception it prints the stack trace and
 * returns the items gathered so far, so callers always get a list. Both scene methods go through
 * parseScene, which drops entries that have no id. getAppWidgetDevice calls getPropertyBeans on
 * each device's nested properties text.
 */
package com.belderix.bta.page.mine.appwidget.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class JSONConverter {
    /**
     * 获取开关控制列表
     */
    public static ArrayList<PropertyBean> getPropertyBeans(String json) {
        ArrayList<PropertyBean> list = new ArrayList<>();
        try {
            // Expects a top-level JSON array; only entries whose type is "bool", in any letter
            // case, become beans, and the rest are skipped.
            JSONArray jsonArrays = JSON.parseArray(json);
            for (int i = 0; i < jsonArrays.size(); i++) {
                JSONObject jsonObject = jsonArrays.getJSONObject(i);
                String dataType;
                // Accepts either key for the type; when neither is present, dataType is null and
                // the entry is skipped.
                if (jsonObject.containsKey("dataType")) {
                    dataType = jsonObject.getString("dataType");
                } else {
                    dataType = jsonObject.getString("propertyDataType");
                }
                if ("bool".equalsIgnoreCase(dataType)) {
                    PropertyBean propertyBean = new PropertyBean();
                    propertyBean.setDataType(dataType);
                    // Starts unchecked unless one of the keys below says otherwise.
                    propertyBean.setCheck(false);
                    propertyBean.setProductKey(jsonObject.getString("productKey"));
                    propertyBean.setPropertyId(jsonObject.getString("propertyId"));
                    propertyBean.setPropertyIdentifier(jsonObject.getString("propertyIdentifier"));
                    propertyBean.setPropertyName(jsonObject.getString("propertyName"));
                    // propertyValue takes precedence over added_component. A propertyValue of "1"
                    // gives checked, and "0" or any other value gives unchecked. With no
                    // propertyValue, an added_component of true gives checked, while a null value
                    // there leaves it unchecked.
                    if (jsonObject.containsKey("propertyValue")) {
                        if (!"1".equals(jsonObject.getString("propertyValue"))) {
                            propertyBean.setCheck(false);
                        } else {
                            propertyBean.setCheck(true);
                        }
                    } else if (jsonObject.containsKey("added_component")) {
                        Boolean addedComponent = jsonObject.getBoolean("added_component");
                        propertyBean.setCheck(null != addedComponent ? addedComponent : false);
                    }
                    list.add(propertyBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取设备列表
     */
    public static ArrayList<AppWidgetDevice> getDeviceList(String json) {
        ArrayList<AppWidgetDevice> list = new ArrayList<>();
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            // Devices sit under accountDevDTOList in a top-level object; if that key is absent the
            // loop throws and an empty list comes back.
            JSONArray accountDevDTOList = jsonObject.getJSONArray("accountDevDTOList");
            for (int i = 0; i < accountDevDTOList.size(); i++) {
                JSONObject deviceObj = accountDevDTOList.getJSONObject(i);
                AppWidgetDevice bean = new AppWidgetDevice();
                bean.setIotId(deviceObj.getString("iotId"));
                bean.setNetType(deviceObj.getString("netType"));
                bean.setThingType(deviceObj.getString("thingType"));
                bean.setProductKey(deviceObj.getString("productKey"));
                bean.setNickName(deviceObj.getString("nickName"));
                bean.setDeviceName(deviceObj.getString("deviceName"));
                bean.setProductName(deviceObj.getString("productName"));
                bean.setProductImage(deviceObj.getString("productImage"));
                Integer status = deviceObj.getInteger("status");
                // A missing status defaults to 1.
                bean.setStatus(status == null ? 1 : status);
                bean.setCategoryImage(deviceObj.getString("categoryImage"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取场景列表
     */
    public static ArrayList<AppWidgetScene> getSceneList(String json) {
        ArrayList<AppWidgetScene> list = new ArrayList<>();
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            // Scenes sit under "scenes"; entries that parseScene rejects are skipped without
            // ending the loop.
            JSONArray scenes = jsonObject.getJSONArray("scenes");

            for (int i = 0; i < scenes.size(); i++) {
                JSONObject sceneObj = scenes.getJSONObject(i);
                AppWidgetScene sceneBean = parseScene(sceneObj);
                if (sceneBean != null) {
                    list.add(sceneBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取小部件的场景列表
     */
    public static ArrayList<AppWidgetScene> getAppWidgetScene(String json) {
        ArrayList<AppWidgetScene> beans = new ArrayList<>();
        try {
            // Unlike getSceneList, the input here is a bare array of scene objects.
            JSONArray sceneArray = JSON.parseArray(json);
            for (int i = 0; i < sceneArray.size(); i++) {
                JSONObject scene = sceneArray.getJSONObject(i);
                AppWidgetScene sceneBean = parseScene(scene);
                if (sceneBean != null) {
                    beans.add(sceneBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    private static AppWidgetScene parseScene(JSONObject jsonObject) {
        AppWidgetScene scene = null;
        // Returns null for a null or empty object, or for one with no "id". getBooleanValue gives
        // false when enable or valid is missing.
        if (null != jsonObject && !jsonObject.isEmpty()) {
            if (!jsonObject.containsKey("id")) {
                return null;
            }
            scene = new AppWidgetScene();
            scene.id = jsonObject.getString("id");
            scene.name = jsonObject.getString("name");
            scene.description = jsonObject.getString("description");
            scene.enable = jsonObject.getBooleanValue("enable");
            scene.icon = jsonObject.getString("icon");
            scene.iconColor = jsonObject.getString("iconColor");
            scene.valid = jsonObject.getBooleanValue("valid");
        }

        return scene;
    }

    /**
     * 获取小部件的设备列表
     */
    public static ArrayList<AppWidgetDevice> getAppWidgetDevice(String json) {
        ArrayList<AppWidgetDevice> list = new ArrayList<>();
        try {
            // Expects a bare array that uses different keys from getDeviceList: the image comes
            // from "iconUrl" and the status from "deviceStatus".
            JSONArray jsonArray = JSON.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AppWidgetDevice bean = new AppWidgetDevice();
                bean.setProductKey(jsonObject.getString("productKey"));
                bean.setDeviceName(jsonObject.getString("deviceName"));
                bean.setIotId(jsonObject.getString("iotId"));
                bean.setNickName(jsonObject.getString("nickName"));
                bean.setProductName(jsonObject.getString("productName"));
                bean.setProductImage(jsonObject.getString("iconUrl"));
                bean.setStatus(jsonObject.getInteger("deviceStatus"));

                // 获取功能列表
                ArrayList<PropertyBean> switchList = getPropertyBeans(jsonObject.getString("properties"));
                // The switch list comes from reading "properties" as text and parsing it again; a
                // failure there is caught inside getPropertyBeans and gives an empty list while
                // the device is still kept.
                bean.setSwitchList(switchList);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
