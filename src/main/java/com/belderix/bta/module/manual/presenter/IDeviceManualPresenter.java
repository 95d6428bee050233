/*
 * Operations the manual device-add screen drives: attach the view, set it up, load categories and
 * handle a scan result intent.
 */
package com.belderix.bta.module.manual.presenter;

import android.content.Intent;

import com.belderix.bta.module.manual.view.IDeviceManualView;

public interface IDeviceManualPresenter {

    void attachView(IDeviceManualView iDeviceHomeView);

    void initView();

    void initAdapter();

    void initData();

    void initRootList();

    void initRightList(String categoryName, long superId);

    void onScan(Intent data);

}
