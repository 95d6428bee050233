/*
 * Keeps a static, process-wide registry of MxProduct configurations keyed by product key. It is
 * filled by setMxProductConfig and read by getMxProductByProductKey, and it is backed by a
 * ConcurrentHashMap so threads can read and write it concurrently. The class also defines
 * node-type labels and integer category ids for common devices.
 */
package com.belderix.bta.data.find;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK不同产品配置，根据productKey匹配
 */

public class ProductConfig {
    public final static String NODE_TYPE_GATEWAY = "GATEWAY";//网关设备
    public final static String NODE_TYPE_DEVICE = "DEVICE";//直连设备

    /**
     * ConcurrentHashMap rejects null keys and values, so get or put with a null product key throws
     * NullPointerException.
     */
    private final static ConcurrentHashMap<String,MxProduct> belderixProductMap
        = new ConcurrentHashMap<>();
    //==========MxChip产品配置==========================BeldeRix======================

    /**
     * 获取MxProduct配置
     *
     * @param productKey 产品Key
     */
    public static MxProduct getMxProductByProductKey(String productKey) {
        // Returns null when no product was registered under the key.
        return belderixProductMap.get(productKey);
    }

    /**
     * 设置自定义产品配置
     *
     * @param productInfos 产品配置
     */
    public static void setMxProductConfig(List<MxProduct> productInfos){
        // Adds products to the registry without clearing it, so earlier registrations stay. A
        // later product with the same key overwrites the earlier one.
        for(MxProduct mxProduct:productInfos){
            belderixProductMap.put(mxProduct.getProduct_key(),mxProduct);
        }
    }
    /**
     * 常见MxChip CID设备
     */
    public final static int CID_LIGHT = 1001;
    public final static int CID_CEILING_LIGHT = 100101;//吸顶灯
    public final static int CID_LIGHT_1 = 100102;
    public final static int CID_LIGHT_2 = 100103;
    public final static int CID_LIGHT_3 = 100105;
    public final static int CID_LIGHT_4 = 100106;
    public final static int CID_LIGHT_5 = 100104;
    public final static int CID_SWITCH_1 = 100303;
    public final static int CID_SWITCH_2 = 100304;
    public final static int CID_SWITCH_3 = 100305;
    public final static int CID_PANEL = 100401;
    public final static int CID_MESH_CURTAIN = 130201;
    public final static int CID_PIR_SENSOR = 130102;
    public final static int CID_OVEN = 120101;
    public final static int CID_GATEWAY = 140101;

}
