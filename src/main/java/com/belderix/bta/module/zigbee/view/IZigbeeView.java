/*
 * View contract built on DeviceBaseView, with setup hooks and paged-loading callbacks that append
 * a list of ZigbeeData and report that loading ended or completed.
 */
package com.belderix.bta.module.zigbee.view;

import com.belderix.bta.module.base.DeviceBaseView;
import com.belderix.bta.module.zigbee.data.ZigbeeData;

import java.util.List;

public interface IZigbeeView extends DeviceBaseView {

    void initView();

    void initAdapter();

    void initData();

    void loadMoreData(List<ZigbeeData> datas);

    void loadMoreEnd();

    void loadMoreComplete();
}
