/*
 * Caches home-screen data as JSON strings in preferences through SpUtil, written and read with
 * fastjson. Device lists sit under a caller-built key, and the selected home and home list sit
 * under that key plus a "|homeData", "|homeId" or "|homeList" suffix. Reading a device list
 * rebuilds each element as a control group or a plain device by its elementType field, and
 * removeHomeDevice reuses that read and the save method to rewrite the list.
 */
package com.belderix.bta.page.device.home;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.utils.SpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

/**
 * App首页数据缓存
 */
public class HomeCachImp implements HomeCachContract {

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static HomeCachImp getHomeCachImp() {

        if (homeCachImp == null) {
            homeCachImp = new HomeCachImp();
        }
        return homeCachImp;
    }

    public static HomeCachImp homeCachImp;

    @Override
    public void saveOrUpDataDevice(String key,List<HomeDevice> deviceDataList) {
        // A null or empty list is stored as an empty string, which the query below reads back as
        // null.
        if (deviceDataList != null && deviceDataList.size() > 0) {
            String deviceListJson = JSONObject.toJSONString(deviceDataList);
            SpUtil.putForceString(AApplication.getInstance(), key, deviceListJson);
        } else {
            SpUtil.putForceString(AApplication.getInstance(), key, "");
        }
    }



    @Override
    public List<HomeDevice> deviceListCachQuery(String key) {
        try {
            String deviceListJson = SpUtil.getForceString(AApplication.getInstance(), key);
            if (!TextUtils.isEmpty(deviceListJson)) {



                List<HomeDevice> deviceDatas = new ArrayList<HomeDevice>();

                // Parsed as raw objects first because HomeDevice entries come in two concrete
                // types that need different target classes.
                JSONArray jsonArray = JSONObject.parseArray(deviceListJson);

                for (int i = 0; i < jsonArray.size(); i++) {

                    JSONObject childJsonObj = jsonArray.getJSONObject(i);

                    // Entries marked CONTROL_GROUP become DeviceControlGroupData; any other entry,
                    // including one without elementType, becomes DeviceData.
                    if(childJsonObj.containsKey("elementType") && "CONTROL_GROUP".equals( childJsonObj.getString("elementType"))){

                        DeviceControlGroupData deviceData = JSONObject.parseObject(childJsonObj.toJSONString(), DeviceControlGroupData.class);

                        deviceDatas.add(deviceData);
                    }else {

                        DeviceData deviceData = JSONObject.parseObject(childJsonObj.toJSONString(), DeviceData.class);

                        deviceDatas.add(deviceData);
                    }


                }

                return deviceDatas;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty cache entry or a parse failure, so callers get null rather than an
        // empty list.
        return null;


    }


    /**
     * 保存或更新用户选中的家庭数据
     */
    @Override
    public void saveOrUpDataUserSelectHome(String key,HomeData homeData) {
        if (homeData != null) {
            String homeDataStr = JSONObject.toJSONString(homeData);
            // The home id is stored on its own beside the JSON; userSelectHomeGet reads only the
            // JSON entry.
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeData", homeDataStr);
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeId", homeData.getHomeId());
        } else {
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeData", "");
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeId", "");
        }
    }

    /**
     * 保存或更新用户所有家庭数据
     */
    @Override
    public void saveOrUpDataUserHomeList(String key,List<HomeData> homeDataList) {
        // An empty list is still serialized, as "[]"; only null clears the entry.
        if (homeDataList != null) {
            String homeListStr = JSONObject.toJSONString(homeDataList);
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeList", homeListStr);
        } else {
            SpUtil.putForceString(AApplication.getInstance(), key + "|homeList", "");
        }

    }



    /**
     * 获取用户选中的家庭数据
     */
    @Override
    public HomeData userSelectHomeGet(String key) {
       String homeDataStr =  SpUtil.getForceString(AApplication.getInstance(),key+"|homeData");
        HomeData homeData =null;
        try {
            // A parse failure is caught and printed, leaving the result null.
            homeData =JSONObject.parseObject(homeDataStr,HomeData.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return homeData;
    }


    /**
     * 删除缓存中的设备，有改动时重新保存
     */
    @Override
    public void removeHomeDevice(String key, String iotId) {
        // Reads through deviceListCachQuery, so nothing happens when the cache is empty or
        // unreadable.
        List<HomeDevice> deviceDataList = deviceListCachQuery(key);
        if (deviceDataList != null && deviceDataList.size() > 0) {
            Iterator<HomeDevice> iterator = deviceDataList.iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                HomeDevice homeDevice = iterator.next();
                // Only entries that are DeviceData instances are matched by iotId.
                if (homeDevice instanceof DeviceData && ((DeviceData) homeDevice).getIotId().equals(iotId)) {
                    iterator.remove();
                    removed = true;
                    // Stops at the first match, so later entries with the same iotId stay cached.
                    break;
                }
            }
            // Writes back only when something changed; removing the last device makes the save
            // store an empty string.
            if (removed) {
                saveOrUpDataDevice(key, deviceDataList);
            }
        }
    }



    /**
     * 获取所有设备key
     */
    public String getAllDevcieKey(String key, String homeID,int pageNum,int pageSize) {
        String allDeviceKey = "";
        try {
            // Parts are joined with no separator, e.g. key "ALL", homeID "h1", page 1, size 20
            // gives "ALLh1120"; a null key throws inside the try and the method returns "".
            allDeviceKey = new StringBuilder(key).append(homeID).append(pageNum).append(pageSize).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDeviceKey;
    }

    /**
     * 获取房间设备列表key
     */
    public String getRoomDeviceKey(String key, String prefix, String suffix, int pageNum,int pageSize) {
        String allDeviceKey = "";
        try {
            // Same joining with prefix and suffix placed between key and paging, e.g. "R", "h1",
            // "r2", 2, 10 gives "Rh1r2210".
            allDeviceKey = new StringBuilder(key).append(prefix).append(suffix).append(pageNum).append(pageSize).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDeviceKey;

    }

    /**
     * 获取与我共享设备列表key
     */
    public String getShareDeviceKey(String key,int pageNum,int pageSize) {
        String allDeviceKey = "";
        try {
            // Inserts the fixed text SHARE_DEVICE_LIST, e.g. key "U", page 1, size 20 gives
            // "USHARE_DEVICE_LIST120".
            allDeviceKey = new StringBuilder(key).append("SHARE_DEVICE_LIST").append(pageNum).append(pageSize).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allDeviceKey;
    }


}
