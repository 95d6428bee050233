/*
 * Callback contract for a device-list screen: the presenter calls it to set up the screen and to
 * report scan, bind, load and provisioning results back.
 */
package com.belderix.bta.module.device.view;

import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.base.DeviceBaseView;

import java.util.List;

public interface IDeviceListView extends DeviceBaseView {

    void initView();

    void initAdapter();

    void initData();

    void onScanFail(String msg);

    /**
     * A successful bind delivers the raw device info together with the iotId, name, page name and
     * gid as separate values.
     */
    void onBindSuccess(String deviceInfo, final String iotId, final String name, final String pageName, final String gid);

    void onBindFailed(String extProtocol, String errorInfo);

    void onFailed(String errorInfo);

    void onSuccess(List<DeviceData> dataList);

    void isDistribution(boolean isDistribution);

    void onScan(DistributionData result);
}
