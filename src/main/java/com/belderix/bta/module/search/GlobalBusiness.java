package com.belderix.bta.module.search;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.bta.ApplicationHelper;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.module.NetBusiness;
import com.belderix.bta.module.device.data.DeviceDataCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads every product the app supports (kept in ApplicationHelper.globalProductList for the
 * process) and searches it by name.
 */
public class GlobalBusiness {
    private final List<DeviceData> allProduct = new ArrayList<>();

    public GlobalBusiness(Context context) {
    }

    public void allProductRequest(final GlobalCallBack callBack) {
        NetBusiness.getSupportDeviceListFromSever(false, new DeviceDataCallBack() {
            @Override
            public void onSuccess(List<DeviceData> data) {
                List<Object> list = new ArrayList<Object>(data);
                ApplicationHelper.globalProductList.clear();
                ApplicationHelper.globalProductList.addAll(list);
                callBack.onSuccess(list);
            }

            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }
        });
    }

    /**
     * The list searchRequset looks in.
     */
    public void getAllProduct(List<DeviceData> list) {
        allProduct.clear();
        allProduct.addAll(list);
    }

    /**
     * Products whose name contains the key word, ignoring case; an empty key word gives them all.
     */
    public void searchRequset(String keyWord, SearchCallBack callBack) {
        String key = keyWord == null ? "" : keyWord.trim().toLowerCase(Locale.ROOT);
        List<DeviceData> result = new ArrayList<>();
        for (DeviceData data : allProduct) {
            if (TextUtils.isEmpty(key) || (data.name != null && data.name.toLowerCase(Locale.ROOT).contains(key))) {
                result.add(data);
            }
        }
        callBack.onSearchSuccess(result);
    }
}
