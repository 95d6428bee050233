/*
 * Presenter contract for the device list screen: a view is attached first, then setup, list
 * loading, scan-result handling and device binding are driven through it.
 */
package com.belderix.bta.module.device.presenter;

import android.content.Intent;

import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.device.view.IDeviceListView;

public interface IDeviceListPresenter {

    public void attachView(IDeviceListView iDeviceListView);

    public void initView();

    public void initAdapter();

    public void initData();

    public void initDeviceList(String keyWords);

    public void onScan(Intent data);
    public void setOnDeviceBind(final DeviceFindData deviceFindData);
}
