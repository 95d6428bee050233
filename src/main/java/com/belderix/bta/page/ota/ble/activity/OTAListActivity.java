/*
 * Lists upgradable devices from two sources, the own server's list and an offline list, and the
 * adapter shows them together. A centred text appears when both lists are empty. Each onResume
 * shows progress and asks the presenter for the own-server list through mHandler, so coming back
 * from an upgrade reloads it. Tapping a device routes to its upgrade page with its identifiers.
 * Tapping the offline action remembers the device and starts a firmware download; the callbacks
 * startDown, downSuccess and downFail drive the progress indicator, and on success the offline
 * guide opens for the remembered device.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.page.ota.ble.adapter.MineOTAListAdapter;
import com.belderix.bta.page.ota.ble.handler.OTAListActivityHandler;
import com.belderix.bta.page.ota.ble.interfaces.IOTADownContract;
import com.belderix.bta.page.ota.ble.interfaces.IOTAListActivity;
import com.belderix.bta.page.ota.ble.presenter.OtaDownPresent;
import com.belderix.bta.page.ota.ble.presenter.OtaPresenter;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * The devices whose firmware can be upgraded. A device of the own server opens its upgrade page;
 * an offline device has its firmware downloaded first and then opens the offline upgrade guide.
 */
public class OTAListActivity extends BaseActivity implements IOTAListActivity, IOTADownContract.view {

    private MineOTAListAdapter mAdapter;
    private TextView mEmpty;
    private OtaPresenter mPresenter;
    private OtaDownPresent mDownPresent;
    private OTAListActivityHandler mHandler;
    /**
     * Both lists start empty and are never set to null, so refresh can always hand them to the
     * adapter.
     */
    private List<OTADeviceSimpleInfo> mOtaList = new ArrayList<>();
    private List<OTADeviceSimpleInfo> mOfflineList = new ArrayList<>();
    /**
     * The device whose download is in progress. The download callbacks carry no device, so
     * downSuccess reads it from here.
     */
    private OTADeviceSimpleInfo mDownDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.ota_firmware_upgrade);
        setNavigationBack(navigationBar);
        root.addView(navigationBar);
        FrameLayout content = new FrameLayout(this);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MineOTAListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        content.addView(recyclerView);
        mEmpty = new TextView(this);
        mEmpty.setText(R.string.ota_no_version);
        mEmpty.setGravity(Gravity.CENTER);
        mEmpty.setVisibility(View.GONE);
        content.addView(mEmpty);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setAppBarColorWhite();

        mAdapter.setOnItemClickListener((item, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("iotId", item.getIotId());
            bundle.putString("deviceImg", item.image);
            bundle.putString("deviceName", item.deviceName);
            bundle.putString("productKey", item.pk);
            bundle.putBoolean("isOwnServerOtaUpgrade", item.isOwnServerOtaUpgrade());
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/device/upgrateOTA", bundle);
        });
        mAdapter.setmOnItemOtaOffListener((item, position) -> {
            // A later tap replaces this value, so if two downloads overlap, downSuccess uses the
            // device tapped most recently.
            mDownDevice = item;
            mDownPresent.startDown(item);
        });
        // The presenters and the handler are created after the listeners are set. This works
        // because the listeners fire only on taps after onCreate, and onResume, which also uses
        // them, always runs after onCreate.
        mPresenter = new OtaPresenter(this);
        mDownPresent = new OtaDownPresent(this);
        mHandler = new OTAListActivityHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading(true);
        mPresenter.getOwnOtaList(mHandler);
    }

    /**
     * The devices of the own server.
     */
    public void setOtaList(List<OTADeviceSimpleInfo> list) {
        // A null list becomes an empty one, which keeps the rule that these fields are never null.
        mOtaList = list == null ? new ArrayList<OTADeviceSimpleInfo>() : list;
        refresh();
    }

    @Override
    public void setOtaOfflineList(List<OTADeviceSimpleInfo> list) {
        mOfflineList = list == null ? new ArrayList<OTADeviceSimpleInfo>() : list;
        refresh();
    }

    private void refresh() {
        // Both lists are passed on every update, so a change to either one redraws the whole
        // merged list and re-checks the empty text. For example, 0 own devices and 2 offline ones
        // keeps the text hidden.
        mAdapter.setData(mOtaList, mOfflineList);
        mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showProgress();
        } else {
            disProgress();
        }
    }

    @Override
    public void startDown() {
        showProgress();
    }

    @Override
    public void downSuccess() {
        disProgress();
        // Guide information is requested for the remembered device just before routing to the
        // guide page with the same device in the bundle.
        mDownPresent.getGuideInfo(mDownDevice);
        Bundle bundle = new Bundle();
        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mDownDevice);
        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/ota/guide", bundle);
    }

    @Override
    public void downFail() {
        disProgress();
        ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_ota_fetch_firmware_failed));
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped so that none reaches this activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
