/*
 * Holds a lazily created, shared instance that remembers a single DistributionData under its
 * product key. addProductInfo replaces whatever was stored, and getProductInfo looks it up,
 * logging through ALog when a key or value is empty.
 */
package com.belderix.bta.data.find;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ProductInfoModel {
    private static final String TAG = "provision-ProductInfoModel";
    private static ProductInfoModel instance;
    private Map<String,DistributionData> map = new HashMap<>();

    /**
     * 获取产品信息实例
     *
     * @return 实例
     */
    public static ProductInfoModel getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ProductInfoModel();
        }

        return instance;
    }
    public void addProductInfo(String productKey, DistributionData productInfo){
        if (TextUtils.isEmpty(productKey)||productInfo==null){
            ALog.e(TAG,"key or object is empty");
            return;
        }
        // Clearing first means only the most recent product is kept. After adding "A" and then
        // "B", getProductInfo("A") returns null.
        map.clear();
        map.put(productKey,productInfo);
    }
    public DistributionData getProductInfo(String productKey){
        // An empty or null key returns null after logging, as does a key that isn't stored.
        if (map==null||TextUtils.isEmpty(productKey)){
            ALog.e(TAG,"map or key is empty");
            return null;
        }
        return map.get(productKey);
    }

}
