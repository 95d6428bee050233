/*
 * Callbacks the manual device-add screen implements, extending DeviceBaseView, which supplies the
 * showLoading and hideLoading the presenter also calls. The presenter drives the setup methods,
 * root and second-level category results and scan outcomes; onScanFail may receive a null or empty
 * message.
 */
package com.belderix.bta.module.manual.view;

import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.base.DeviceBaseView;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRootData;

import java.util.List;

public interface IDeviceManualView extends DeviceBaseView {

    void initView();

    void initAdapter();

    void initData();

    void onRefresh();

    void onLoadMore();

    void onScan(DistributionData data);

    void onScanFail(String msg);

    void rootDeviceSuccess(List<ManualRootData> dataList);

    void rootDeviceFail(String msg);

    void rightDeviceSuccess(String categoryName, List<ManualRightData> rightData);

    void rightDeviceFail(String msg);

    void onDistributionGuideSuccess(String pk,List<AwssInfo> awssInfo);

    void onDistributionGuideFail(String msg);

}
