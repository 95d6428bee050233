/*
 * Starts an offline firmware download for a device through the OTA helper and reports the result
 * to the view on the main thread. Separately, it fetches a setup guide from one of two cloud
 * endpoints and stores the first entry in shared preferences. The two methods share only the view
 * reference, and neither depends on the other having run. The guide is written under the same key
 * form that OtaGuidePresent reads, so once it is stored that presenter can skip its network
 * request.
 */
package com.belderix.bta.page.ota.ble.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;
import com.belderix.bta.ILog;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.ota.ble.interfaces.IOTADownContract;
import com.belderix.bta.utils.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter that downloads a device's offline OTA firmware and caches the setup guide under
 * "OTA_GUIDE" with the device's product and category keys for later reads.
 */
public class OtaDownPresent implements IOTADownContract.present {
    /**
     * A null view makes startDown return without starting any download; getGuideInfo never uses
     * the view.
     */
    private IOTADownContract.view mView;
    private final String TAG = "OtaDownPresent";
    public OtaDownPresent(IOTADownContract.view view){
        this.mView = view;
    }

    @Override
    public void startDown(OTADeviceSimpleInfo device) {
        if(mView!=null){
            // The view is told the download started before the helper is called, so it is notified
            // even when the download later fails.
            mView.startDown();
            OtaOffLineUpgradeHelper.getInstance().OtaBinStatrtDown(device.getPk(), device.getDn(), AApplication.getInstance().getApplicationContext(), new OtaDownloader.IDownlodListener() {
                @Override
                public void onResult(final int i, String s) {
                    // Results are posted to the main thread handler before the view is touched,
                    // and the view is checked for null again at that point.
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if(mView!=null){
                                // Only result code 0 counts as success; every other code is
                                // reported as a failure, and the message string is ignored.
                                if(i==0){
                                    mView.downSuccess();
                                }else{
                                    mView.downFail();
                                }
                            }
                        }
                    });
                }

                @Override
                public void OnProgress(int i, int i1) {
                }
            });
        }
    }

    @Override
    public void getGuideInfo(OTADeviceSimpleInfo device) {
        String url = "/awss/enrollee/guide/get";
        String apiVersion = "1.1.5";
        Map<String, Object> param = null;
        // A non-empty category key switches to the category endpoint with version 1.0.1; a null or
        // empty one falls through to a product key query at version 1.1.5.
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
                if (data != null) {
                    // The response is parsed as a list of guide entries and only the first is
                    // kept; an empty list leaves any earlier cache entry untouched.
                    List<AwssInfo> ret = JSONArray.parseArray(data.toString(), AwssInfo.class);
                    if(ret.size()>0){
                        // String concatenation turns a null category key into the text "null" in
                        // the key, which matches what OtaGuidePresent builds for the same device.
                        SpUtil.putObject(AApplication.getInstance().getApplicationContext(),"OTA_GUIDE" + device.pk + device.catetoryKey, ret.get(0));
                    }
                }
            }

            @Override
            public void onFail(int code,String msg) {
                // Failures are only logged, so nothing is cached and the caller gets no signal.
                ILog.e(TAG,"getGuideInfo fail");
            }
        });
    }
}
