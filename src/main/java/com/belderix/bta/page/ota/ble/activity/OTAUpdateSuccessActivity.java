/*
 * Shows the upgrade-success screen for the device passed in the intent. The OK button and back
 * both open the OTA list route and set result 200, so the caller upgrade page finishes as well.
 * The add button asks OtaUpdateSuccessPresent for product info by pk and dn. The presenter reports
 * back through the contract methods, which show or hide loading, or set 200 and close the page in
 * startConnectNetWork.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.page.ota.ble.interfaces.IOTUpdateSuccessContract;
import com.belderix.bta.page.ota.ble.presenter.OtaUpdateSuccessPresent;

/**
 * 升级成功页面
 */
public class OTAUpdateSuccessActivity extends BaseActivity implements View.OnClickListener, IOTUpdateSuccessContract.view {

    private TextView mOtaOk;
    private TextView mOtaAdd;
    private OTADeviceSimpleInfo mOtaDeviceSimpleInfo;
    private OtaUpdateSuccessPresent present;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_success_activity);
        initAppBar();
        //设置白色背景
        setAppBarColorWhite();
        mOtaOk = findViewById(R.id.tv_ota_ok);
        mOtaAdd = findViewById(R.id.tv_ota_add);
        mOtaOk.setOnClickListener(this);
        mOtaAdd.setOnClickListener(this);
        try {
            // If the cast throws, an empty info object is used so the add button can still read pk
            // and dn.
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
            e.printStackTrace();
        }
        present = new OtaUpdateSuccessPresent(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ota_ok) {// 返回设备列表
            Router.getInstance().toUrl(getApplicationContext(), "https://com.belderix.bta/page/ota/list");
            // Result 200 tells the upgrade page to finish as well.
            setResult(200);
            finish();
        } else if (v.getId() == R.id.tv_ota_add) {//添加其他设备
            present.getProductInfo(mOtaDeviceSimpleInfo.getPk(), mOtaDeviceSimpleInfo.getDn());
        }
    }

    @Override
    public void onBackPressed() {
        Router.getInstance().toUrl(getApplicationContext(), "https://com.belderix.bta/page/ota/list");
        setResult(200);
        // setResult is called before super, because super closes the page and the result must
        // already be set.
        super.onBackPressed();
    }


    @Override
    public void startConnectNetWork() {
        setResult(200);
        finish();
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }
}
