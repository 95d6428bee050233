/*
 * Supplies category data and scan lookups for the manual device-add screen. Root categories are
 * requested from NetBusiness on every call. Second-level lists are cached per superId in this
 * instance's map after their first successful network fetch, so later calls for the same id are
 * answered at once from the cache. Scan lookups pass straight to DeviceFindBusiness.
 */
package com.belderix.bta.module.manual.model;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.module.NetBusiness;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRightDataCallBack;
import com.belderix.bta.module.manual.data.ManualRootDataCallBack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManualModelImpl implements IDeviceManualModel {

    /**
     * Shared by every instance: true when the latest initRightList call was answered from the
     * cache, false when it went to the network.
     */
    public static boolean isLocal;
    /**
     * Keyed by superId; only successful results are stored, so a failed fetch is retried on the
     * next call.
     */
    private Map<Long, List<ManualRightData>> mapDeviceManual = new ConcurrentHashMap<Long, List<ManualRightData>>();


    @Override
    public void initRootList(ManualRootDataCallBack callBack) {
        NetBusiness.sendGategoryRootRequest(callBack);
    }


    @Override
    public void initRightList(final long superId, final ManualRightDataCallBack callBack) {

        List<ManualRightData> data = mapDeviceManual.get(superId);
        // An empty cached list counts as a miss, so a category that returned no items is fetched
        // again each time.
        if (data != null && !data.isEmpty()) {

            ALog.d("二级分类1", "--superId:" + superId + " data: " + data);
            isLocal = true;
            callBack.onRightSuccess(mapDeviceManual.get(superId));
            return;
        }

        isLocal = false;
        NetBusiness.requestGategoryNextRequest(superId, new ManualRightDataCallBack() {
            @Override
            public void onRightSuccess(List<ManualRightData> rightData) {
                mapDeviceManual.put(superId, rightData);

                ALog.d("二级分类2", "--superId:" + superId + " data: " + mapDeviceManual.get(superId));
                callBack.onRightSuccess(rightData);
            }

            @Override
            public void onRightFailed(String msg) {
                callBack.onRightFailed(msg);
            }
        });
    }

    @Override
    public void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callBack) {
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callBack);

    }
}
