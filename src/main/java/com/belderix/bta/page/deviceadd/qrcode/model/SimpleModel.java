/*
 * Holds the shared state of one provisioning run in a lazily created singleton: device
 * identifiers, network type, token, and two AwssInfo lists. awssOrderList gives the order of
 * strategies to try, and awssOrderListIndex points at the current one. getCurrentAwssInfo looks up
 * that strategy's details in awssInfoList and falls back to the entry named by defaultStrategy.
 * reset restores most fields to empty values and TYPE_NONE, and the constructor calls it so the
 * lists start non-null.
 */
package com.belderix.bta.page.deviceadd.qrcode.model;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.data.find.AwssInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleModel {
    private static final String TAG = "provision-SimpleModel";

    private static SimpleModel sInstance = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so all
     * callers share one state until reset runs.
     */
    public static SimpleModel getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleModel();
        }
        return sInstance;
    }

    private SimpleModel() {
        reset();
    }

    /**
     * Assigns new empty lists rather than clearing the old ones, so lists obtained earlier keep
     * their contents. name and deviceType are left untouched.
     */
    public void reset() {
        awssOrderList = new ArrayList<>();
        awssInfoList = new ArrayList<>();
        awssOrderListIndex = 0;
        netType = "";
        token = "";
        iotId = "";
        productId = "";
        id = "";
        addDeviceFrom = "";
        productKey = "";
        deviceName = "";
        type = TYPE_NONE;
        fetchingAwssInfoList = false;
        zigbeeGetWaySize = 0;
        categoryKey = "";
        defaultStrategy = "";
    }

    public static final int TYPE_NONE = -1;

    /**
     * http请求依次返回的list 存入awssOrderList
     */
    public List<AwssInfo> awssOrderList;

    /**
     * 用来给awss配网的信息列表
     */
    public List<AwssInfo> awssInfoList;

    /**
     * 当前尝试到awssOrderList中的第几个AwssInfo
     */
    public int awssOrderListIndex;

    public boolean fetchingAwssInfoList;

    public String id;
    public String addDeviceFrom;
    public String netType;
    public String productId;
    public String iotId;
    public String token;
    public String productKey;
    public String deviceName;
    public String name;
    public int type;
    public int zigbeeGetWaySize;
    public String deviceType;
    public String categoryKey;

    public String defaultStrategy; //行业配网方式


    /**
     * 从http请求依次返回的列表中取当前的AwssInfo
     *
     * @return awssOrderList中存在当前的AwssInfo的话 返回正确的值 否则返回null
     */
    public AwssInfo getCurrentAwss() {
        if (awssOrderList == null || awssOrderList.size() == 0) {
            return null;
        }
        // The index is not range-checked here, so it must stay below the list size.
        return awssOrderList.get(awssOrderListIndex);
    }

    /**
     * 根据配网原则 从awssInfoList中 返回对应的awssInfo
     *
     * @return 匹配的awssInfo, 没有匹配时返回默认配网信息, 可能为null
     */
    public AwssInfo getCurrentAwssInfo() {
        if (awssInfoList == null || awssInfoList.size() == 0 || awssOrderList == null || awssOrderList.size() == 0) {
            if (awssInfoList == null || awssInfoList.size() == 0) {
                ALog.d(TAG, "awssInfoList=null && awssInfoList.size=0");
            } else {
                ALog.d(TAG, "awssOrderList=null && awssOrderList.size=0");
            }
            return null;
        }
        AwssInfo res = null;
        AwssInfo tempAwssInfo = null;
        // 如果行业（产品品类）设定了配网方式，则只使用改配网方式
        if (!TextUtils.isEmpty(defaultStrategy)) {
            for (AwssInfo info : awssInfoList) {
                if (defaultStrategy.equalsIgnoreCase(info.strategy)) {
                    tempAwssInfo = info;
                    break;
                }
            }
            if (tempAwssInfo == null) {
                ALog.d(TAG, "awssInfoList 中没有默认配网信息，所有配网都不会进行");
                return null;
            }
        }
        // The current strategy is matched case-insensitively against awssInfoList, and the first
        // match wins.
        String awssStrategy = awssOrderList.get(awssOrderListIndex).strategy;

        if (!TextUtils.isEmpty(awssStrategy)) {
            for (AwssInfo info : awssInfoList) {
                if (awssStrategy.equalsIgnoreCase(info.strategy)) {
                    res = info;
                    break;
                }
            }
        }
        // Falls back to the defaultStrategy entry. With defaultStrategy empty and no match,
        // tempAwssInfo is null, so null is returned.
        if (res == null) {
            ALog.w(TAG, "no match awss,use default awss:" +
                    tempAwssInfo);
            res = tempAwssInfo;//使用默认配网信息
        }
        return res;
    }


    /**
     * Bluetooth provisioning applies when type equals the BLE enrollee discovery type or the
     * current strategy is "ble config" in any letter case.
     */
    public boolean btConfig() {
        AwssInfo curInfo = getCurrentAwss();
        return DiscoveryType.BLE_ENROLLEE_DEVICE.getType() == type
                || (curInfo != null && "ble config".equalsIgnoreCase(curInfo.strategy));
    }

    /**
     * True while another entry follows the current index: with 3 entries, index 1 gives true and
     * index 2 gives false.
     */
    public boolean hasMoreAwss2Try() {
        return awssOrderList.size() > (1 + awssOrderListIndex);
    }

}
