/*
 * Loads, pages and caches the list of devices shared with the signed-in user. The first query
 * renders the cached page from HomeCachImp, then requests the network page through HomeDeviceModel
 * with the "SHARED" filter. A successful page is parsed on a background task, saved back under the
 * same user-and-page cache key, rendered, and subscribed for device events, while a failure falls
 * back to the cached page. Each device seen, cached or fresh, has its iotId recorded in
 * SharedDeviceStorage. Paging state (pageNo, pageSize, totalCount, isFisrtLoad) and homeDeviceList
 * come from AbsDevicePresenter.
 */
package com.belderix.bta.page.device.home.share;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.HomeCachImp;
import com.belderix.bta.page.device.home.device.AbsDevicePresenter;
import com.belderix.bta.page.device.home.device.HomeDeviceModel;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;
import belderix.sdk.ilop.belderix_component.utils.SharedDeviceStorage;

public class UserHomeShareDevicePresenter extends AbsDevicePresenter<UserHomeShareDeviceContract.View> implements UserHomeShareDeviceContract.Presenter {



    public UserHomeShareDevicePresenter(UserHomeShareDeviceContract.View view) {
        super(view);


    }

    private void userHomeSareDevceQuery(int pageNo, int pageSize){
        // 首次加载本地缓存设备
        if (isFisrtLoad) {
            if (HttpHelper.INSTANCE.isLogin()) {
                // Both the account service and a session are required, because the user id is part
                // of the cache key.
                if (OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {

                    String name = OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
                    // The key is built from the user id, the page number and the page size.
                    String cacheKey = HomeCachImp.getHomeCachImp().getShareDeviceKey(name, pageNo, pageSize);

                    List<HomeDevice> deviceCachLis = HomeCachImp.getHomeCachImp().deviceListCachQuery(cacheKey);

                    if (deviceCachLis != null && !deviceCachLis.isEmpty()) {
                        for (HomeDevice it : deviceCachLis) {
                            if (it instanceof DeviceData) {
                                cacheSharedDeviceIotID(((DeviceData) it));
                            }
                        }

                    }
                    // Called even when the cache holds nothing, so renderUI may receive null or an
                    // empty list.
                    renderUI(deviceCachLis, pageNo, pageSize);
                }
            }
            isFisrtLoad = false;
        }

        // The network request follows the cache render, so fresh data is rendered after the cached
        // page.
        HomeDeviceModel.getInstance().userDevcieQuery(null, "SHARED", null, null, null, pageNo, pageSize, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null){
                    // Parsing and caching run through ThreadTools.submitTask instead of on the
                    // callback thread.
                    ThreadTools.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            // data must be a fastjson JSONObject with a "total" value and a "data"
                            // array.
                            JSONObject jsonObject = (JSONObject) data;
                            totalCount = jsonObject.getInteger("total");
                            JSONArray jsonArray  = jsonObject.getJSONArray("data");
                            List<HomeDevice> devicesList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i ++ ){
                                Object it = jsonArray.get(i);
                                // Each element is serialised again and parsed as DeviceData, then
                                // its iotId is recorded.
                                DeviceData deviceData = JSONObject.parseObject(it.toString(), DeviceData.class);
                                devicesList.add(deviceData);
                                cacheSharedDeviceIotID(deviceData);
                            }
                            // The page is cached before rendering, under the same key that the
                            // cache read uses.
                            updateDeviceCacheInLocal(pageNo, pageSize, devicesList);

                            renderUI(devicesList, pageNo, pageSize);
                            subAllDeviceEvent(devicesList);

                        }
                    },false);
                }else{
                    // Null data is treated as a failure with code 0, which selects the generic
                    // network-exception toast.
                    onFail(0,"");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
                List<HomeDevice> deviceCachLis = null;
                if (accountService != null && accountService.getSession() != null) {
                    String name = accountService.getSession().getUserId();
                    String cacheKey = HomeCachImp.getHomeCachImp().getShareDeviceKey(name, pageNo, pageSize);

                    deviceCachLis = HomeCachImp.getHomeCachImp().deviceListCachQuery(cacheKey);
                }
                // The cached page, possibly null, is rendered in place of the failed one.
                renderUI(deviceCachLis, pageNo, pageSize);
                // Only first-page failures show a toast, so a failed load-more stays silent. A
                // nonzero code shows the server message; code 0 shows the network-exception
                // string.
                if (pageNo == 1) {
                    if (code != 0) {
                        if (view != null && view.get() != null){
                            view.get().showToast(msg);
                        }
                    } else {
                        if (view != null && view.get() != null){
                            view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                        }
                    }
                }
            }
        });
    }


    //缓存分享设备的iotId
    private void cacheSharedDeviceIotID(DeviceData deviceData){
        // Records the iotId in the SharedDeviceStorage singleton. This is applied to cached and
        // freshly loaded devices alike.
        SharedDeviceStorage.INSTANCE.insert(deviceData.getIotId());
    }



    private void updateDeviceCacheInLocal(int pageNo, int pageSize, List<HomeDevice> devicesList){
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        // Without a session there is no user id for the key, so nothing is cached.
        if (accountService == null || accountService.getSession() == null) {
            return;
        }
        String name = accountService.getSession().getUserId();
        String cacheKey = HomeCachImp.getHomeCachImp().getShareDeviceKey(name, pageNo,pageSize);
        HomeCachImp.getHomeCachImp().saveOrUpDataDevice(cacheKey,devicesList);
    }
    @Override
    public void loadMesh() {

    }
    @Override
    public void userHomeShareDeviceQuery() {
        // A refresh restarts from page 1.
        pageNo = 1;
        userHomeSareDevceQuery(pageNo, pageSize);
    }

    @Override
    protected void doLoadMore() {
        // Requests the page after pageNo without changing pageNo here.
        userHomeSareDevceQuery(pageNo+1,pageSize);
    }

    @Override
    protected void updataCach() {
        // Resolves the user id, or "" when the service or session is missing, in which case
        // nothing is written.
        String nameId = (OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) ? OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId() : "";
        if (!TextUtils.isEmpty(nameId)){
            // The whole homeDeviceList is stored under the key for page 1 with page size 20.
            updateDeviceCacheInLocal(1, 20, homeDeviceList);
        }
    }
}
