/*
 * Loads a device's setup guide into the view. It returns the cached entry at once when one exists,
 * and otherwise queries a cloud endpoint chosen by whether the device has a category key. Only the
 * network path shows and hides the loading state; a cache hit goes straight to showGuide.
 */
package com.belderix.bta.page.ota.ble.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.ota.ble.interfaces.IOTAGuideContract;
import com.belderix.bta.utils.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter that shows the setup guide, preferring the device's cached "OTA_GUIDE" entry over a
 * network call.
 */
public class OtaGuidePresent implements IOTAGuideContract.present {
    private IOTAGuideContract.view mView;
    public OtaGuidePresent(IOTAGuideContract.view view){
        this.mView = view;
    }
    @Override
    public void getGuideInfo(final OTADeviceSimpleInfo device) {
        // The cache is keyed by the device's product and category keys. This presenter never
        // refreshes or writes that cache.
        Object guide = SpUtil.getObject(AApplication.getInstance().getApplicationContext(), "OTA_GUIDE" + device.pk + device.catetoryKey);
        // On a cache miss the guide is fetched and shown but not saved, so repeat calls hit the
        // network again until OtaDownPresent stores the entry.
        if (guide == null) {
            if(mView!=null){
                mView.showLoading();
            }
            String url = "/awss/enrollee/guide/get";
            String apiVersion = "1.1.5";
            Map<String, Object> param = null;
            // This uses the same endpoint choice as OtaDownPresent: a non-empty category key
            // selects the category endpoint at version 1.0.1, otherwise the product key goes to
            // the generic endpoint at 1.1.5.
            if(!TextUtils.isEmpty(device.catetoryKey)){
                param = new HashMap<>();
                param.put("categoryKey", device.catetoryKey);
                url = "/awss/enrollee/guide/category/get";
                apiVersion = "1.0.1";
            }else { // no category: query by product key
                param = new HashMap<>();
                param.put("productKey", device.pk);
            }
            BaseApiClient.send(url, apiVersion, param, new ApiDataCallBack(){


                @Override
                public void onSuccess(Object data) {
                    if(mView!=null){
                        // Loading is hidden before parsing, so a null payload or an empty list
                        // ends with neither a guide nor an error shown.
                        mView.hideLoad();
                    }
                    if (data != null) {
                        List<AwssInfo> ret = JSONArray.parseArray(data.toString(), AwssInfo.class);
                        if(mView!=null&&ret.size()>0){
                            mView.showGuide(ret.get(0));
                        }
                    }
                }

                @Override
                public void onFail(int code,String msg) {
                    if(mView!=null){
                        mView.hideLoad();
                        // Only a request failure shows the error view.
                        mView.showError();
                    }
                }
            });
        } else {
            // The cached object is cast to AwssInfo, the type OtaDownPresent stores under this
            // key.
            mView.showGuide((AwssInfo)guide);
        }
    }
}
