/*
 * Contract a device-find screen calls into: attach the view first, then drive its setup, start or
 * stop discovery, bind a chosen device, and hand over a QR scan result intent.
 */
package com.belderix.bta.module.find.presenter;

import android.content.Context;
import android.content.Intent;

import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.view.IDeviceFindView;

public interface IDeviceFindPresenter {
    void attachView(IDeviceFindView iDeviceFindView);
    void initView();
    void initAdapter();
    void initData();
    void onStartDeviceScan(Context context);
    void onStopDeviceScan(Context context);
    void onStopBtDeviceScan(Context context);
    void setOnDeviceBind(DeviceFindData deviceFindData);
    void onScan(Intent data);
}
