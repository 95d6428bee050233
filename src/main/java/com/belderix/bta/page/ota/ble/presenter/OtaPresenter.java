/*
 * Builds the OTA device list for a list screen in two stages. First it gets a list from the own
 * server through the ILOP helper and sends it to the handler as a message. Then it takes the
 * offline devices cached in shared preferences and fills in each one's name and image with a
 * product filter request. getOwnOtaList continues into getOtaList after both success and failure.
 * Offline devices whose request fails are left out of the list handed to the activity, and that
 * list is published only after every per-device request has answered.
 */
package com.belderix.bta.page.ota.ble.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.ota.ble.handler.OTAListActivityHandler;
import com.belderix.bta.page.ota.ble.interfaces.IOTAListActivity;
import com.belderix.bta.page.ota.ble.interfaces.IOtaPresenter;
import com.belderix.bta.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class OtaPresenter implements IOtaPresenter {


    private final String TAG = "OtaPresenter";
    private final String KEY_OTA_OFFLINE = "OTA_OFFLINE";
    /**
     * Every use is null-checked, so a null activity only suppresses the loading and list
     * callbacks.
     */
    private IOTAListActivity mActivity;

    public OtaPresenter(IOTAListActivity mActivity) {
        this.mActivity = mActivity;
    }
    @Override
    public List<OTADeviceSimpleInfo> getOtaOffLineList() {
        // A missing preferences entry yields a new empty list, so this never returns null.
        final List<OTADeviceSimpleInfo> offLineList = SpUtil.getForceList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE);
        return offLineList==null?new ArrayList<OTADeviceSimpleInfo>():offLineList;
    }

    @Override
    public void getOtaList(final OTAListActivityHandler handler) {
        final List<OTADeviceSimpleInfo> offLineList = getOtaOffLineList();
        // With no cached offline devices, the handler gets requestOTAList(true) at once, and no
        // request or loading state is started.
        if(offLineList==null||offLineList.size()==0){
            handler.requestOTAList(true);
        }else{
            if(mActivity!=null){
                mActivity.showLoading(true);
            }

            final List<OTADeviceSimpleInfo> requestRemoveList = new ArrayList<>();
            // The counter starts at the device count, and each callback decrements it once,
            // whether it succeeds or fails. For example, with three devices, two successes and one
            // failure, the third answer brings it to zero, removes the failed device and publishes
            // two.
            final AtomicInteger pending = new AtomicInteger(offLineList.size());
            for(int i=0;i<offLineList.size();i++){
                final OTADeviceSimpleInfo otaDeviceSimpleInfo = offLineList.get(i);
                // Each device gets its own request, carrying a one-element iotDevices list with
                // only its product key.
                Map<String, Object> deviceArg = new HashMap<String, Object>();
                deviceArg.put("productKey", otaDeviceSimpleInfo.pk);
                List<Map<String, Object>> deviceArgs = new ArrayList<Map<String, Object>>();
                deviceArgs.add(deviceArg);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("iotDevices", deviceArgs);
                BaseApiClient.send("/awss/enrollee/product/filter", "1.0.2", param, new ApiDataCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if(data != null){
                            JSONArray array  = (JSONArray) data;
                            // Only a response with exactly one element updates the entry; other
                            // sizes keep the cached name and image but still count as answered.
                            if(array.size() == 1){
                                JSONObject jsonObject = array.getJSONObject(0);
                                if(jsonObject != null){
                                    // A non-empty product name wins; otherwise the category name
                                    // is used, with null turned into an empty string.
                                    if(!TextUtils.isEmpty(jsonObject.getString("productName"))){
                                        otaDeviceSimpleInfo.setDeviceName(jsonObject.getString("productName"));
                                    }else{
                                        otaDeviceSimpleInfo.setDeviceName(jsonObject.getString("categoryName") == null ? "":jsonObject.getString("categoryName"));
                                    }
                                    otaDeviceSimpleInfo.setImage(jsonObject.getString("image"));
                                }
                            }
                        }
                        // Publishing waits until every request has answered.
                        if(pending.decrementAndGet() == 0){ // last request: drop failed entries and publish the list
                            offLineList.removeAll(requestRemoveList);
                            handler.requestOTAList(false);
                            if(mActivity!=null){
                                mActivity.setOtaOfflineList(offLineList);
                            }
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        // Failed devices are collected rather than removed at once, so offLineList
                        // stays unchanged until the last answer removes them together.
                        requestRemoveList.add(otaDeviceSimpleInfo);
                        if(pending.decrementAndGet() == 0){ // last request: drop failed entries and publish the list
                            offLineList.removeAll(requestRemoveList);
                            handler.requestOTAList(false);
                            if(mActivity!=null){
                                mActivity.setOtaOfflineList(offLineList);
                            }
                        }
                    }
                });
            }

        }
    }

    @Override
    public void getOwnOtaList(final OTAListActivityHandler handler) {
        getMeshOtaUpgradeList(new ApiDataCallBack<OTAUpgradeList>() {
            @Override
            public void onSuccess(OTAUpgradeList data) {
                // Each own-server entry becomes a device marked NET_OTHER and flagged for
                // own-server upgrade; a null or empty response still sends an empty list.
                List<OTADeviceSimpleInfo> list = new ArrayList<OTADeviceSimpleInfo>();
                if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                    data.getList().forEach(found -> {
                        OTADeviceSimpleInfo model = new OTADeviceSimpleInfo();
                        model.setNetType("NET_OTHER");
                        model.setIotId(found.getIotid());
                        model.setPk(found.getProduct_key());
                        model.setDeviceName(found.getName());
                        model.setImage(found.getImage());
                        model.setOwnServerOtaUpgrade(true);
                        list.add(model);
                    });
                }
                // The own-server list reaches the handler as a message before the offline stage
                // starts.
                Message.obtain(handler, -69634, list).sendToTarget();
                getOtaList(handler);
            }

            @Override
            public void onFail(int i, String s) {
                // On failure a message with a different code and no payload is sent, and the
                // offline stage still runs.
                Message.obtain(handler, -135170).sendToTarget();
                getOtaList(handler);
            }
        });
    }

    private void getMeshOtaUpgradeList(ApiDataCallBack<OTAUpgradeList> callBack) {
        // Passes the callback straight to the ILOP helper singleton.
        MXIlopHelper.INSTANCE.getOtaUpgradeList(callBack);
    }


}
