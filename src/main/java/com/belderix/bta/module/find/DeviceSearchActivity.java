/*
 * Screen that searches for nearby devices of one product and lets the user bind one or open it.
 * onCreate reads productKey and netType, builds the presenter and has it drive setup. Each
 * onResume posts a check that shows a Bluetooth or Wi-Fi prompt, or starts the presenter's scan
 * and the ripple animation; onPause and onDestroy stop the scan. Found devices go into the
 * adapter. A bind result either opens the device panel or a named page and closes the screen, and
 * provisioning events on the EventBus can also close it.
 */
package com.belderix.bta.module.find;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.find.adapter.DeviceFindAdapter;
import com.belderix.bta.module.find.presenter.DeviceFindPresenterImpl;
import com.belderix.bta.module.find.view.IDeviceFindView;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.view.DeviceAddDialog;
import com.belderix.bta.module.view.DeviceWaterView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.widget.DialogFromBottom;
import com.belderix.bta.widget.ItemAnimation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索附件设备页面
 */
public class DeviceSearchActivity extends DeviceAddBaseActivity implements IDeviceFindView, DeviceAddDialog.OnDialogButtonClickListener, DeviceFindAdapter.DeviceItemClickListener {

    private static final String TAG = "provision-DeviceSearchActivity";
    /**
     * Defaults to -1 when the intent lacks the extra; 5 selects the Bluetooth path in checkAndScan
     * and in the location check.
     */
    private int netType;
    private DeviceFindAdapter mDeviceFindAdapter;
    private RecyclerView mDeviceFindRv;
    private DeviceFindPresenterImpl presenter;
    /**
     * Stays null when there is no intent or extra, and then checkAndScan never starts a scan.
     */
    private String productKey;
    private DeviceWaterView mDeviceWaterView;
    private TextView tvTitle;
    /**
     * Bluetooth-off prompt; the field is kept so a later check can dismiss it.
     */
    private DialogFromBottom dialogFromBottom;
    /**
     * Wi-Fi prompt, created once and reused by showWifiDialog.
     */
    private DeviceAddDialog dialog;
    public static final String CODE = "page/deviceSearch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_activity_search);
        initAppBar();
        presenter = new DeviceFindPresenterImpl(this);
        Intent intent = getIntent();
        if (intent != null) {
            productKey = intent.getStringExtra("productKey");
            netType = intent.getIntExtra("netType", -1);
            ALog.d(TAG, " productKey :" + productKey + " netType :" + netType);
        }
        // productKey must already be read from the intent here, because it is passed to filter
        // before the view is attached and set up.
        presenter.filter(productKey);
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();
        // 蓝牙配网需要定位服务
        if (5 == netType) {
            this.enableLocationService();
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.deviceadd_search_ing));
        mDeviceFindRv = findViewById(R.id.device_add_find_rv);
        mDeviceWaterView = findViewById(R.id.spreadView);
        mDeviceWaterView.setColor(getResources().getColor(R.color.component_color_FFFFFF));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapter() {
        // A footer view is added after the adapter is built, so device rows come before it.
        mDeviceFindAdapter = new DeviceFindAdapter("flag");
        mDeviceFindRv.setLayoutManager(new LinearLayoutManager(this));
        View footView = LayoutInflater.from(this).inflate(R.layout.deviceadd_item_device_find_foot_view, mDeviceFindRv, false);
        mDeviceFindAdapter.addFooterView(footView);
        mDeviceFindRv.setAdapter(mDeviceFindAdapter);
        mDeviceFindRv.setItemAnimator(new ItemAnimation(mDeviceFindRv));
        mDeviceFindAdapter.setDeviceItemClick(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // mDeviceFindAdapter is only set in initAdapter; if it is still null, scanning is skipped,
        // because found devices and bind results are written into it.
        if(mDeviceFindAdapter == null){
            return;
        }
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mDeviceFindAdapter == null){
            return;
        }

        // Stops the scan each time the screen leaves the foreground; onResume starts it again
        // through startScan.
        presenter.onStopDeviceScan(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ALog.d(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
    }

    void startScan() {

        // Posting to the RecyclerView runs checkAndScan on the main thread after messages already
        // queued, rather than inside onResume itself.
        mDeviceFindRv.post(new Runnable() {
            @Override
            public void run() {
                checkAndScan();
            }
        });
    }

    /**
     * 检查和扫描
     */
    void checkAndScan() {
        // With no productKey nothing happens: no prompt, no scan, no animation.
        if (!TextUtils.isEmpty(productKey)) {
            ALog.e(TAG, "pk is not Empty");
            if (netType == 5) {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    // Because onResume repeats this check, returning from Bluetooth settings runs
                    // it again. Any earlier dialog is dismissed before a new one is shown.
                    if (dialogFromBottom != null) {
                        dialogFromBottom.dismiss();
                    }
                    dialogFromBottom = new DialogFromBottom(this);
                    dialogFromBottom.show(findViewById(R.id.main_layout));
                } else {
                    if(dialogFromBottom!=null){
                        dialogFromBottom.dismiss();
                    }
                    presenter.onStartDeviceScan(this);    //  Presenter开始扫描
                    mDeviceWaterView.start();
                }
            } else {
                WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int wifiState = wifiManager.getWifiState();
                // Any state other than WIFI_STATE_ENABLED shows the prompt, including
                // WIFI_STATE_ENABLING, so Wi-Fi that is still turning on is treated as off on this
                // pass.
                if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    showWifiDialog();
                } else {
                    dismissWifiDialog();
                    //其他wifi、gw lan、http页面等开始扫描
                    presenter.onStartDeviceScan(this);    //  Presenter开始扫描
                    mDeviceWaterView.start();   // 颜色波纹
                }
            }
        }
    }

    @Override
    public void onDeviceFindSuccess(List<DeviceFindData> findData) {
        // Null or empty batches are dropped; a non-empty batch is passed to addDeviceFind and does
        // not clear rows already shown.
        if (findData == null|| findData.isEmpty()) {
            return;
        }
        mDeviceFindAdapter.addDeviceFind(findData);
    }

    @Override
    public void onDeviceSearchTimeOut() {
    }

    @Override
    public void onScan(DistributionData data) {
        // Same as the near-device page: a scanned product goes on to its provisioning page.
        if (data != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this), new WeakReference<>(this), data);
        } else {
            hideLoading();
        }
    }

    @Override
    public void onScanFail(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onBindSuccess(String iotId, String deviceProductKey, String name, String gid, String pageName) {
        // The adapter row is updated before the screen navigates away.
        mDeviceFindAdapter.bindSuccess(iotId, name, gid, pageName);

        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = iotId;
        // Posted sticky, so a subscriber that registers after this screen closes still receives
        // the refresh for this iotId.
        EventBus.getDefault().postSticky(event);
        if (TextUtils.isEmpty(pageName)) {
            /**
             * 要原地刷新详情的话，这儿调用我的设备详情页的接口
             */
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            String routerUrl = "link://router/" + deviceProductKey;
            gotoDevicePanel(routerUrl, bundle,iotId);
            finishSuccess();
        } else {
            //依赖跳转动作
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/" + pageName.toLowerCase()));
            intent.putExtra("iotId",iotId);
            intent.putExtra("iotTitle",name);
            startActivity(intent);
            finishSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        // "distributionSuccess" is matched ignoring case, but "finish_activity" must match
        // exactly; any other result, or an empty one, leaves the screen open.
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
        if (!TextUtils.isEmpty(event.result)
                && "finish_activity".equals(event.result)) {
            finish();
        }
    }

    /**
     * Posts the "distributionSuccess" result on the EventBus before closing, so other provisioning
     * screens listening for it can close as well.
     */
    public void finishSuccess() {
        ProvisionResultEvent event = new ProvisionResultEvent("distributionSuccess");
        EventBus.getDefault().post(event);
        ALog.d(TAG, "<--+ result:" + "distributionSuccess");
        super.finish();
    }


    @Override
    public void onBindFailed(String extProtocol, String errorInfo) {
        // The adapter is reset for every failure. A toast is shown only for the four known steps,
        // so an unknown extProtocol fails without a message.
        mDeviceFindAdapter.bindFailed();

        if ("breezeSubDevLogin".equalsIgnoreCase(extProtocol)) {
            showToast(R.string.deviceadd_bind_bt_failed);
        } else if ("getToken".equalsIgnoreCase(extProtocol)) {
            showToast(R.string.deviceadd_add_device_fail);
        } else if ("bindDeviceInternal".equalsIgnoreCase(extProtocol)) {
            showToast(R.string.deviceadd_add_device_fail);
        }else if ("FlagBindBussinessFail".equalsIgnoreCase(extProtocol)) {
            // Only this case shows the errorInfo text itself; the others use fixed strings.
            showToast(errorInfo);
        }
    }

    @Override
    public void onDeviceItemClick(DeviceFindData findData) {
        if(findData == null){
            return;
        }
        // A device that already carries a token is bound directly through the presenter; one
        // without a token is handed to DeviceFindUtil, which needs the adapter as well.
        if (!TextUtils.isEmpty(findData.getToken())) {
            presenter.setOnDeviceBind(findData);
        } else if ( mDeviceFindAdapter == null ) {
            return;
        } else {
            DeviceFindUtil.onDeviceFindItemClick(new WeakReference<>(this), new WeakReference<>(mDeviceFindAdapter), new WeakReference<>(this), presenter, findData);
        }
    }

    @Override
    public void onDeviceItemClick(String iotId, String deviceName,  String title, String url, DeviceFindData findData) {
        if(findData == null){
            return;
        }
        if (TextUtils.isEmpty(url)) {
            /**
             * 要原地刷新详情的话，这儿调用我的设备详情页的接口
             */
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotId);
            String routerUrl = "link://router/" + findData.getProductKey();
            gotoDevicePanel(routerUrl, bundle,iotId);
            finish();
        } else {
            //依赖跳转动作
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/" + url.toLowerCase()));
            intent.putExtra("iotId",iotId);
            intent.putExtra("iotTitle",title);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onNegativeClick(DeviceAddDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositiveClick(DeviceAddDialog dialog) {
        // The system Wi-Fi picker is opened first; when the user comes back, onResume checks again
        // and dismisses the prompt if Wi-Fi is on.
        openWifiSetting();
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan again at destruction, as well as in onPause, and stops the ripple
        // animation.
        presenter.onStopDeviceScan(this);
        mDeviceWaterView.stop();
    }

    private void gotoDevicePanel(String routerUrl, Bundle bundle , String iotId) {
        //刷新设备影子
        UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object data) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow Object: "+GsonUtils.toJson(data));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: "+GsonUtils.toJson(errorInfo));
            }
        });
        PluginUnitUtils.OpenDevicePanel(this,iotId,routerUrl,22,bundle,"device-bind-activity");

        //收集数据耗时操作
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PanelDevice panelDevice = new PanelDevice(iotId);
                // Properties are read over the local channel first; this runs on the thread pool
                // rather than the main thread.
                PanelMethodExtraData panelExtraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                panelDevice.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        ALog.d(TAG,"--耗时操作检查--boolean："+b+"--对象--"+ JSON.toJSONString(o));
                    }
                },panelExtraData);
            }
        });
    }

    private void showWifiDialog() {
        if (dialog == null) {
            dialog = new DeviceAddDialog(this);
        }
        dialog.setTitle(getResources().getString(R.string.deviceadd_wifi_not_open),false);
        dialog.setContent(getResources().getString(R.string.component_unopen_wifi_desc));
        dialog.setNegativeButtonText(getResources().getString(R.string.deviceadd_wifi_cancel));
        dialog.setPositiveButtonText(getResources().getString(R.string.deviceadd_wifi_open));
        dialog.setOnDialogButtonClickListener(this);
        dialog.show();
    }
    void dismissWifiDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1111 is forwarded to the presenter as a scan result; other results are
        // ignored here.
        if (requestCode == 1111) {
            presenter.onScan(data);
        }

    }

    public static void openLocation(Context context) {
        Intent intent2 = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(intent2);
    }

    public void openWifiSetting() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        this.startActivity(intent);
    }

    public void enableLocationService() {
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;

        // Each provider is checked in its own try block, so an exception on one leaves only that
        // flag false and the other is still checked.
        try {
            isGpsProviderEnabled = locationManager.isProviderEnabled("gps");

        } catch (Exception e) {

        }

        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled("network");
        } catch (Exception e) {

        }

        // 定位服务均未开启时跳转到系统定位设置
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            this.startActivity(i);
        }

    }
}
