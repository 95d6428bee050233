/*
 * Lists the supported products for manual adding and scans for nearby devices while location
 * permission, the location service and Bluetooth are all on. onCreate sets up the presenter,
 * registers observers on its scan LiveData and the Bluetooth listener. onSuccess fills the product
 * list and starts the checks, which end in blueToothOn starting the scans. Both observers merge
 * results into one row list that feeds a popup and a "found N" hint. The hint text also records
 * which check failed, and a tap on the nearby row acts on it. onPause stops scanning and clears
 * the rows; onResume runs the checks again.
 */
package com.belderix.bta.module.manual;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.data.find.ProductInfoModel;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.event.UserHomeDataRefreshEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.device.adapter.AddDeviceListAdapter;
import com.belderix.bta.module.device.presenter.DeviceListPresenterImpl;
import com.belderix.bta.module.device.view.IDeviceListView;
import com.belderix.bta.module.mesh.adapter.MeshDeviceFindAdapter;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.BreezeHelper;
import com.belderix.bta.utils.LocationUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.CommonUtil;
import belderix.sdk.ilop.belderix_component.utils.JsonUtil;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qk.sdk.mesh.meshsdk.util.MxMeshUtil;

/**
 * 手动添加设备页面
 * page/deviceManual/belderix 手动添加设备
 */
public class AddDeviceManualActivity extends DeviceAddBaseActivity implements IDeviceListView,
        AddDeviceListAdapter.OnItemClickListener, MeshDeviceFindAdapter.DeviceItemClickListener, LifecycleOwner {
    public static final String CODE = "page/deviceManual/belderix";
    /**
     * When a result with this request code comes back as RESULT_OK, onActivityResult closes this
     * page.
     */
    public static final int REQUEST_CODE_PROVISION = 100;
    private static final String TAG = "AddDeviceManualActivity";

    private DeviceListPresenterImpl presenter;
    private AddDeviceListAdapter mAdapter;
    private MxUINavigationBar mDeviceTopBar;
    private RecyclerView mSupportDeviceView;

    /**
     * Each dialog is built on first use, kept for reuse, and shown only if it is not already
     * showing.
     */
    private MxAlertDialog locationDialog, bleDialog;
    private final LocationUtil mLocationUtil = new LocationUtil();
    private ImageView mScanIv;
    private ImageView mIvMore;
    private TextView mDeviceNearScanTv;
    /**
     * The popup of nearby devices, shared by both scan observers; initView creates it with this
     * activity as its item-click listener.
     */
    private DeviceNearPopupWindow mDeviceNearPopup;
    private Animation animation;
    /**
     * Set after the popup first opens on its own and never reset here, so later scan results only
     * refresh its rows and the user reopens it by tapping the nearby row.
     */
    private boolean mHasShowedPopup = false;

    /**
     * A Bluetooth-on report runs the full location-then-Bluetooth check, and an off report stops
     * scanning and shows the Bluetooth-off hint; Wi-Fi reports are ignored.
     */
    private BreezeHelper.BreezeOrWifiEnableListener mBreezeOrWifiEnableListener = new BreezeHelper.BreezeOrWifiEnableListener() {
        @Override
        public boolean isWifiEnable(boolean enable) {
            return false;
        }

        @Override
        public boolean isBreezeEnable(boolean enable) {
            if (enable) {
                permissionGranted();
            } else {
                blueToothOff();
                mDeviceNearScanTv.setText(R.string.component_unopened_ble_service_des2);
            }
            return false;
        }
    };

    /**
     * Registered through LocationUtil once permission is held; only provider changes matter:
     * enabling reruns the checks and disabling stops scanning and shows the location-off hint.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            CommonUtil.INSTANCE.printLog(TAG, "onProviderEnabled:" + provider);
            permissionGranted();
        }

        @Override
        public void onProviderDisabled(String provider) {
            CommonUtil.INSTANCE.printLog(TAG, "onProviderDisabled:" + provider);
            blueToothOff();
            mDeviceNearScanTv.setText(R.string.component_unopened_location_service_des2);
        }
    };
    /**
     * Guards blueToothOn so that repeated on-reports do not start the scans twice; blueToothOff
     * and onPause clear it so the next blueToothOn can start them again.
     */
    private boolean startScan = false;
    /**
     * Mesh UUIDs already turned into rows, used to skip repeats across result batches until the
     * next clear.
     */
    private List<String> uuidList = new ArrayList<>();
    /**
     * Popup rows from both scan sources; its size drives the "found N" text and decides whether a
     * tap on the nearby row reopens the popup.
     */
    private ArrayList<HashMap<String, Object>> deviceDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity_manual);
        initAppBar();
        setAppBarColorWhite();
        // The presenter is created before initLiveData because the observers are attached to its
        // LiveData fields.
        presenter = new DeviceListPresenterImpl(this);
        presenter.initSupportDeviceList();
        // Observers use this activity as lifecycle owner, so LiveData delivers results only while
        // it is at least started.
        initLiveData();
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();
        // Removed again in onDestroy.
        BreezeHelper.getInstance().addBreezeOrWifiEnableListener(mBreezeOrWifiEnableListener);
    }

    /**
     * 请求定位权限
     */
    private void queryLocationPermission() {
        // The answer arrives in onRequestPermissionsResult under the same REQUEST_PERMISSION code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
        }, REQUEST_PERMISSION);
    }

    /**
     * 检查定位服务和蓝牙是否开启
     */
    private void permissionGranted() {
        // Checks run in a fixed order, location service first and Bluetooth second, and only when
        // both are on does scanning start; the permission itself is not checked here, so callers
        // invoke this only once it is granted.
        if (!mLocationUtil.isLocationEnabled(getApplicationContext())) {
            //未开启定位info
            locationDialog();
        } else {
            //权限开启ok，检测蓝牙
            if (!BreezeHelper.getInstance().breezrIsEnable()) {
                //蓝牙未开启
                bleDialog();
            } else {
                blueToothOn();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same order of checks as permissionGranted, but it starts with the permission and only
        // sets hint text instead of opening dialogs, so returning to the page never pops a dialog;
        // a later tap on the nearby row reads this text to pick the action.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            mDeviceNearScanTv.setText(R.string.component_unopened_location_permission_des2);
        } else if (!mLocationUtil.isLocationEnabled(getApplicationContext())) {
            mDeviceNearScanTv.setText(R.string.component_unopened_location_service_des2);
        } else {
            //权限开启ok，检测蓝牙
            if (!BreezeHelper.getInstance().breezrIsEnable()) {
                //蓝牙未开启
                mDeviceNearScanTv.setText(R.string.component_unopened_ble_service_des2);
            } else {
                blueToothOn();
            }
        }
    }

    /**
     * The positive button opens the system location settings, and onResume repeats the checks when
     * the user comes back; cancel leaves the location-off hint so a later tap reopens this dialog.
     */
    private void locationDialog() {
        if (locationDialog == null) {
            String locationTitle = AApplication.getInstance().getString(R.string.component_unopened_location_service);
            String locationMessage = AApplication.getInstance().getString(R.string.component_unopened_location_service_des);
            locationDialog = new MxAlertDialog.Builder(this)
                    .setTitle(locationTitle)
                    .setMessage(locationMessage)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            //弹出打开定位的系统界面
                            mLocationUtil.remindStartLocateService(AddDeviceManualActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            mDeviceNearScanTv.setText(R.string.component_unopened_location_service_des2);
                        }
                    })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                    .create();
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    /**
     * The positive button asks the system to turn Bluetooth on; cancel leaves the Bluetooth-off
     * hint so a tap on the nearby row shows this dialog again.
     */
    private void bleDialog() {
        if (bleDialog == null) {
            String title = AApplication.getInstance().getString(R.string.component_unopened_ble_service);
            String message = AApplication.getInstance().getString(R.string.component_unopened_ble_service_des);
            bleDialog = new MxAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.component_open_up), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            BreezeHelper.getInstance().openBluetoothBySystem(AddDeviceManualActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            mDeviceNearScanTv.setText(R.string.component_unopened_ble_service_des2);
                        }
                    })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                    .create();
        }
        if (!bleDialog.isShowing()) {
            bleDialog.show();
        }
    }

    private void blueToothOn() {
        mDeviceNearScanTv.setText(R.string.scaning_device_nearby);
        // The popup and both row lists are reset on every call, even when a scan is already
        // running, so results are counted afresh from here.
        if (presenter != null) {
            if (mDeviceNearPopup != null) {
                mDeviceNearPopup.clear();
            }
            uuidList.clear();
            deviceDataList.clear();
            // Scanning needs a filled product list, because both observers match results against
            // the adapter's products; with an empty adapter nothing starts and onSuccess must run
            // first.
            if (mAdapter != null && mAdapter.getItemCount() > 0 && !startScan) {
                startScan = true;
                // Two scans start: first the presenter's no-argument scan, then a discovery
                // limited to the BLE_ENROLLEE_DEVICE type.
                presenter.startScan();
                EnumSet<DiscoveryType> supportedDeviceTypes = EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE);
                presenter.startScan(this, supportedDeviceTypes);
            }
        }
    }

    /**
     * Stops both the mesh scan and the presenter's scan and drops all rows; presenter is used
     * without a null check, so this relies on onCreate having run.
     */
    public void blueToothOff() {
        startScan = false;
        uuidList.clear();
        deviceDataList.clear();
        if (mDeviceNearPopup != null && mDeviceNearPopup.isShowing()) {
            mDeviceNearPopup.dismiss();
        }
        MeshSDK.INSTANCE.stopScan();
        presenter.stopScan(this);
    }

    private void initLiveData() {
        presenter.mWIFIBleScanResult.observe(this, new Observer<List<DeviceFindData>>() {
            @Override
            public void onChanged(List<DeviceFindData> deviceFindDataList) {
                // Empty or null batches change nothing, so the hint keeps its previous text.
                if (deviceFindDataList != null && deviceFindDataList.size() > 0) {
                    if (mDeviceNearPopup == null) {
                        mDeviceNearPopup = new DeviceNearPopupWindow(getApplicationContext());
                    }
                    for (DeviceFindData deviceFindData : deviceFindDataList) {
                        // Each found device is paired with the first supported product that has
                        // the same productKey; devices that match no listed product are dropped.
                        // For example, a batch with keys A and X against a list holding only A
                        // adds one row.
                        for (DeviceData deviceData : mAdapter.getDevice()) {
                            if (deviceData.productKey.equals(deviceFindData.getProductKey())) {
                                HashMap<String, Object> objectHashMap = new HashMap<>();
                                objectHashMap.put("mac", deviceFindData.getMac());
                                objectHashMap.put("name", deviceFindData.getDeviceName());
                                objectHashMap.put("icon", deviceData.image);
                                objectHashMap.put("productName", deviceData.name);
                                objectHashMap.put("pid", deviceFindData.getProductId());
                                objectHashMap.put("pk", deviceFindData.getProductKey());
                                deviceDataList.add(objectHashMap);
                                break;
                            }
                        }
                    }
                    // The popup gets the whole merged list, mesh rows included, not only this
                    // batch.
                    mDeviceNearPopup.updateData(deviceDataList);
                    if (!mHasShowedPopup) {
                        mDeviceNearPopup.showAtLocation(mDeviceTopBar, Gravity.BOTTOM, 0, 0);
                        mHasShowedPopup = true;
                    }
                    // The count is the total number of rows from both scans since the last clear.
                    mDeviceNearScanTv.setText(String.format(getString(R.string.already_find), deviceDataList.size()));
                    mIvMore.setVisibility(View.VISIBLE);
                }
            }
        });
        presenter.mScanResult.observe(this, new Observer<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void onChanged(ArrayList<HashMap<String, Object>> data) {
                // Each map in a mesh batch is expected to carry a "uuid"; entries without one are
                // skipped.
                if (data != null && data.size() > 0) {
                    if (mDeviceNearPopup == null) {
                        mDeviceNearPopup = new DeviceNearPopupWindow(getApplicationContext());
                    }
                    boolean isNew = false;
                    for (HashMap<String, Object> objectHashMap : data) {
                        String uuid = (String) objectHashMap.get("uuid");
                        Log.d(TAG, "uuid-->" + uuid);
                        if (uuid != null) {
                            // The product id is derived from the UUID, and the product config is
                            // read from preferences keyed by that id as a string.
                            int productId = MxMeshUtil.getProductIdByUUID(uuid);
                            String productJson = MxConfigPreference.INSTANCE.getProductInfoByProductId(productId + "");
                            // A device is added only when a config is stored for its product and
                            // its UUID is not yet in uuidList. For example, a batch holding a
                            // known U1 and a new U2 that has a config adds only U2 and sets isNew.
                            if (!productJson.isEmpty() && !uuidList.contains(uuid)) {
                                Log.d(TAG, "productId-->" + productId);
                                uuidList.add(uuid);
                                // The map from the scan is reused as the row, and icon,
                                // productName and pk are filled in from the matching supported
                                // product.
                                DistributionData distributionData = JsonUtil.fromJson(MxConfigPreference.INSTANCE.getProductInfoByProductId(productId + ""), DistributionData.class);
                                if (distributionData != null) {
                                    // This local name hides the field only inside this block; the
                                    // add below goes to the field.
                                    List<DeviceData> deviceDataList = mAdapter.getDevice();
                                    for (DeviceData deviceData : deviceDataList) {
                                        if (deviceData.productKey.equals(distributionData.productKey)) {
                                            objectHashMap.put("icon", deviceData.image);
                                            objectHashMap.put("productName", deviceData.name);
                                            objectHashMap.put("pk", deviceData.productKey);
                                            Log.d(TAG, "productName-->" + deviceData.name);
                                            break;
                                        }
                                    }
                                } else {
                                    // The row is still added without icon, product name or pk when
                                    // the stored config does not parse.
                                    Log.d(TAG, "DistributionData is null");
                                }
                                // Adds the row to the field list that feeds the popup.
                                deviceDataList.add(objectHashMap);
                                isNew = true;
                            }
                        }
                    }
                    if (deviceDataList.size() > 0) {
                        // The popup is refreshed only when this batch added a row, while the count
                        // text and more icon are refreshed on every non-empty result.
                        if (isNew) {
                            mDeviceNearPopup.updateData(deviceDataList);
                            if (!mHasShowedPopup) {
                                mDeviceNearPopup.showAtLocation(mDeviceTopBar, Gravity.BOTTOM, 0, 0);
                                mHasShowedPopup = true;
                            }
                        }
                        mDeviceNearScanTv.setText(String.format(getString(R.string.already_find), deviceDataList.size()));
                        mIvMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        mDeviceTopBar = findViewById(R.id.device_add_top_bar);
        mSupportDeviceView = findViewById(R.id.device_add_rv);
        mScanIv = findViewById(R.id.iv_scan);
        mDeviceNearScanTv = findViewById(R.id.tv_device_near_scan);
        mIvMore = findViewById(R.id.iv_more);
        mDeviceTopBar.setTitle(getResources().getString(R.string.deviceadd_device_add));
        Drawable scanIcon = ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan);
        MxUINavigationBar.MxUIBarButtonItem buttonItem = new MxUINavigationBar.MxUIBarButtonItem(scanIcon, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Opens the scan page with request code 1111; onActivityResult handles the code it
                // returns.
                Router.getInstance().toUrlForResult(AddDeviceManualActivity.this, "page/scan", 1111);
            }
        });
        mDeviceTopBar.addItem(buttonItem);
        mDeviceTopBar.setDisplayDividerEnable(false);
        setNavigationBack(mDeviceTopBar);
        // The rotating scan icon runs for the life of the page and is cancelled in onDestroy.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.deviceadd_add_rotate);
        mScanIv.startAnimation(animation);
        if (mDeviceNearPopup == null) {
            mDeviceNearPopup = new DeviceNearPopupWindow(getApplicationContext());
            mDeviceNearPopup.setOnDeviceItemClickListener(this);
        }
        // Rows present means the popup reopens; otherwise the current hint text picks the action:
        // location-off opens its dialog, permission-missing asks for the permission, Bluetooth-off
        // opens its dialog, and the scanning text does nothing.
        findViewById(R.id.rl_near_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceNearPopup != null && deviceDataList.size() > 0) {
                    mDeviceNearPopup.showAtLocation(mDeviceTopBar, Gravity.BOTTOM, 0, 0);
                } else if (getString(R.string.component_unopened_location_service_des2).contentEquals(mDeviceNearScanTv.getText())) {
                    locationDialog();
                } else if (getString(R.string.component_unopened_location_permission_des2).contentEquals(mDeviceNearScanTv.getText())) {
                    queryLocationPermission();
                } else if (getString(R.string.component_unopened_ble_service_des2).contentEquals(mDeviceNearScanTv.getText())) {
                    bleDialog();
                }
            }
        });
    }

    @Override
    protected void retry() {
        super.retry();
        initData();
    }

    @Override
    public void initAdapter() {
        mAdapter = new AddDeviceListAdapter();
        mSupportDeviceView.setLayoutManager(new LinearLayoutManager(this));
        mSupportDeviceView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(this);
    }

    @Override
    public void initData() {
        mSupportDeviceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScan(DistributionData distributionData) {
        // A null result is ignored; otherwise the product is handed on with this page passed
        // weakly in both roles.
        if (distributionData != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this),
                    new WeakReference<>(this),
                    distributionData);
        }
    }

    @Override
    public void onScanFail(String s) {
        // An empty message is replaced by the generic QR recognition failure text.
        showToast(TextUtils.isEmpty(s) ?
                getResources().getString(R.string.deviceadd_qrcode_fail_identify) : s);
    }

    @Override
    public void isDistribution(boolean isDistribution) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped for every request code.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PROVISION:
                finish();
                break;
            case 1111:
                if (data != null) {
                    try {
                        // The scan page may return its text under "result" or "barCode"; the
                        // second is tried only when the first is empty.
                        String scanResult = data.getStringExtra("result");
                        if (TextUtils.isEmpty(scanResult)) {
                            scanResult = data.getStringExtra("barCode");
                        }
                        Uri uri = Uri.parse(scanResult);
                        String pk = uri.getQueryParameter("pk");
                        List<DeviceData> deviceDataList = mAdapter.getDevice();
                        for (DeviceData deviceData : deviceDataList) {
                            if (deviceData.productKey.equals(pk)) {
                                int position = mAdapter.getDevice().indexOf(deviceData);
                                onItemClick(deviceData, position);
                                return;
                            }
                        }
                        // 开始根据pk解析信息
                        presenter.onScan(data);
                    } catch (Exception e) {
                        // Any exception from reading or parsing the result is printed and the
                        // result is ignored.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pairSuccessEvent(UserHomeDataRefreshEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        // Closes on "distributionSuccess" in any letter case or on an exact "finish_activity"; any
        // other result leaves the page open.
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
        if (!TextUtils.isEmpty(event.result) && "finish_activity".equals(event.result)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Scans are stopped and all rows dropped before super.onPause, so leaving the page always
        // ends scanning; onResume restarts it through blueToothOn if every check still passes.
        MeshSDK.INSTANCE.stopScan();
        presenter.stopScan(this);
        startScan = false;
        if (mDeviceNearPopup != null) {
            mDeviceNearPopup.clear();
            if (mDeviceNearPopup.isShowing()) {
                mDeviceNearPopup.dismiss();
            }
        }
        uuidList.clear();
        deviceDataList.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup mirrors setup: stop the icon animation, unregister the Bluetooth listener and
        // cancel the location updates started in onSuccess or after the permission grant.
        if (animation != null) {
            animation.cancel();
        }
        if (mScanIv != null) {
            mScanIv.clearAnimation();
        }
        animation = null;
        BreezeHelper.getInstance().removeListener(mBreezeOrWifiEnableListener);
        mBreezeOrWifiEnableListener = null;
        mLocationUtil.cancleLocation();
        mLocationListener = null;
        super.onDestroy();
    }

    @Override
    public void onSuccess(List<DeviceData> datas) {
        // An empty or null list leaves the page without products, so no checks or scans start.
        if (datas == null || datas.isEmpty()) {
            return;
        }

        // Products are added before the checks because blueToothOn starts scanning only when the
        // adapter has items.
        mAdapter.addDevice(datas);
        if (ContextCompat.checkSelfPermission(AddDeviceManualActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission, the flow continues in onRequestPermissionsResult.
            queryLocationPermission();
        } else {
            mLocationUtil.requestLocation(AApplication.getInstance(), mLocationListener);
            permissionGranted();
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        mSupportDeviceView.setVisibility(View.GONE);
    }

    @Override
    public void onBindSuccess(String iotId, String routerPath, String name, String deviceDetailUrl, String pageName) {
        // The toast is posted to the main-thread handler.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.deviceadd_bind_bt_success);
            }
        });
        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = iotId;
        // Posted sticky, so subscribers that register after this still receive the refreshed
        // device id.
        EventBus.getDefault().postSticky(event);
        // 跳转到对应的插件化界面
        if (TextUtils.isEmpty(pageName)) {
            Bundle mExtras = new Bundle();
            mExtras.putString("iotId", iotId);
            gotoDevicePanel("link://router/" + routerPath, mExtras, iotId);
            finish();
        } else {
            Intent openIntent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation",
                    Uri.parse("https://com.belderix.bta/" + pageName.toLowerCase()));
            openIntent.putExtra("iotId", iotId);
            openIntent.putExtra("iotTitle", name);
            startActivity(openIntent);
        }
    }

    /**
     * 跳转到指定的 panel 插件面板
     */
    private void gotoDevicePanel(String path, Bundle mExtras, final String iotId) {
        // The shadow refresh runs asynchronously and only logs its outcome, so the panel opens
        // without waiting for it.
        UpdateParam updateParam = new UpdateParam();
        updateParam.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, updateParam, new IProcessListener() {
            @Override
            public void onSuccess(Object o) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
            }
        });
        // Opens the panel with request code 1005 and the iotId extras.
        PluginUnitUtils.OpenDevicePanel(this, iotId, path, 1005, mExtras, "device-bind-activity");
        // 模拟打开设备面板页同一时间可能存在耗时操作检查
        ThreadPool.DefaultThreadPool.getInstance().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        // On a pool thread, the device's properties are cached with the local
                        // channel tried first; the result is only logged.
                        PanelDevice panelDevice = new PanelDevice(iotId);
                        PanelMethodExtraData extraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                        panelDevice.cacheProperties(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean isSuccess, Object propertyList) {
                                ALog.d(TAG, "--耗时操作检查--boolean：" + isSuccess + "--对象--" + JSON.toJSONString(propertyList));
                            }
                        }, extraData);
                    }
                }
        );
    }

    @Override
    public void onBindFailed(String inStage, String errorMsg) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Each known failing stage maps to a toast; any other stage name shows nothing.
                if ("breezeSubDevLogin".equalsIgnoreCase(inStage)) {
                    showToast(R.string.deviceadd_bind_bt_failed);
                } else if ("getToken".equalsIgnoreCase(inStage)) {
                    showToast(R.string.deviceadd_add_device_fail);
                } else if ("bindDeviceInternal".equalsIgnoreCase(inStage)) {
                    showToast(R.string.deviceadd_add_device_fail);
                }
            }
        });
    }

    @Override
    public long getTimeOfFastClick() {
        return 500;
    }

    @Override
    public void onItemClick(final DeviceData deviceData, int index) {
        // The product name is saved as the current nickname before the add flow starts;
        // onActivityResult also reaches here for QR codes that match a listed product.
        MXPreference.INSTANCE.setCurrentDeviceNickName(deviceData.name);
        DeviceFindUtil.onDeviceDataItemClick(
                new WeakReference<>(this),
                new WeakReference<>(this),
                deviceData,
                "2"
        );
    }

    @Override
    public void onDeviceItemClick(HashMap<String, Object> data) {
        // A popup row tap only records the product name as nickname, and only when ProductConfig
        // knows the row's pk.
        String pk = (String) data.get("pk");
        if (ProductConfig.getMxProductByProductKey(pk) != null) {
            MXPreference.INSTANCE.setCurrentDeviceNickName(data.get("productName") + "");
        }
    }

    private void toBleLink(String productKey, final String productId) {
        showLoading();
        DeviceFindBusiness.onScanProductInfo(productKey, "", new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        mDeviceNearPopup.dismiss();
                        mDeviceNearPopup.clear();
                        mDeviceNearScanTv.setText(R.string.scaning_device_nearby);
                        mIvMore.setVisibility(View.INVISIBLE);
                        ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(),
                                distributionData);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasLoad", true);
                        bundle.putString("productKey", productKey);
                        bundle.putString("productId", productId);
                        PluginUnitUtils.OpenPluginUnit(AddDeviceManualActivity.this,
                                "page/provision",
                                2222, bundle);
                    }
                });
            }

            @Override
            public void onScanQRCodeFilterFail(String message) {
                ToastUtils.INSTANCE.showSingleToast(message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION == requestCode) {
            // Only the first result is checked, as a single permission was requested; a denial
            // sets the permission hint so the next tap on the nearby row asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationUtil.requestLocation(AApplication.getInstance(), mLocationListener);
                permissionGranted();
            } else {
                //申请的权限被拒绝
                mDeviceNearScanTv.setText(getString(R.string.component_unopened_location_permission_des2));
            }
        }
    }
}
