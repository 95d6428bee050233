/*
 * Hosts the three main tabs (device home, scenes, profile) and keeps the Bluetooth mesh connection
 * alive around them. onCreate starts the SDKs, downloads product and attribute config, builds the
 * tabs, registers the Bluetooth-state and token-expiry listeners, and fires the update,
 * privacy-policy and device-sync checks. The location permission, location service, Bluetooth and
 * proxy connection are checked in that order by permissionGranted, which ends in checkConnect.
 * That chain runs from onCreate, onResume, the Bluetooth listener and the OTA event. Other
 * EventBus events trigger a reconnect, a language recreate or a logout, and onDestroy unregisters
 * what onCreate registered.
 */
package com.belderix.bta.page.home;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.blankj.utilcode.util.AppUtils;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.ILOPApplication;
import com.belderix.bta.R;
import com.belderix.bta.aep.oa.OAUIInitHelper;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean;
import com.belderix.bta.bean.ProtocolBean;
import com.belderix.bta.bean.RefreshUIBean;
import com.belderix.bta.bean.UpgradeVersionInfo;
import com.belderix.bta.event.AliUserInfoInvalidEvent;
import com.belderix.bta.event.BleOTAEventMessage;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.page.device.home.UserHomeFragment;
import com.belderix.bta.page.device.home.UserHomePresenter;
import com.belderix.bta.page.mine.home.MineHomePageFragment;
import com.belderix.bta.page.scene.intelligence.IntelligenceFragment;
import com.belderix.bta.ut.UTUserTrack;
import com.belderix.bta.utils.BreezeHelper;
import com.belderix.bta.utils.LocationUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.upgrade.AppUpgradeHelper;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.MeshConnectedEvent;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.callback.BooleanCallback;

public class HomeActivity extends BaseActivity {

    private String TAG = HomeActivity.class.getSimpleName();
    /**
     * Tab host built in onCreate; also read by the tab click listeners, the back-key handler and
     * setTabColorFromFrag.
     */
    private FragmentTabLayout fragmentTabHost;

    /**
     * Index-aligned with drawables and textViewArray: position 0 is the device home, 1 scenes, 2
     * profile, and createView reads all three arrays by the same position.
     */
    private Class[] fragmentClass = {UserHomeFragment.class, IntelligenceFragment.class,
            MineHomePageFragment.class};
    /**
     * Filled with three localized titles in onCreate. onActivityResult looks fragments up by these
     * strings as tags, so they double as fragment tags.
     */
    private String[] textViewArray = {};

    private Integer[] drawables = {R.drawable.ilop_home_tab_device_btn,
            R.drawable.ilop_home_tab_scene_btn, R.drawable.ilop_home_tab_my_btn};

    /**
     * True when the activity is rebuilt from a saved state; onAttachedToWindow then makes the
     * reflective noteStateNotSaved call.
     */
    private boolean isSave = false;

    /**
     * Created lazily by alert(). While it exists, onResume skips its own logout, leaving the
     * logged-out user to choose in that dialog.
     */
    private MxAlertDialog mxAlertDialog;

    private LocationUtil mLocationUtil = new LocationUtil();

    /**
     * Kept as fields so repeated checks reuse one dialog, and the isShowing test stops a second
     * copy from stacking.
     */
    private MxAlertDialog locationDialog;
    private MxAlertDialog bleDialog;

    /**
     * When Bluetooth turns on, it waits 500 ms and reruns the location/Bluetooth/connection chain.
     * When Bluetooth turns off, it tears the mesh connection down. Both branches return false.
     */
    private BreezeHelper.BreezeOrWifiEnableListener mBreezeOrWifiEnableListener = new BreezeHelper.BreezeOrWifiEnableListener() {
        @Override
        public boolean isBreezeEnable(boolean enable) {
            if (enable) {
                Log.d(TAG, "===>-mesh-\u76d1\u6d4b\u5230\u84dd\u7259\u8fde\u63a5\u4e86,\u73b0\u5728\u53bb\u5c1d\u8bd5\u91cd\u8fde");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndBleConnectStatus();
                    }
                }, 500);

            } else {
                blueToothOff();
            }
            return false;
        }

        @Override
        public boolean isWifiEnable(boolean enable) {
            // Wi-Fi state changes are ignored here.
            return false;
        }
    };
    /**
     * Starts true in each new instance, so the product download runs once per instance, including
     * the new one that recreate() builds.
     */
    private boolean isUpgradedProductConfig = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ilop_home_activity);

        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //不支持深色状态栏字体时，把状态栏背景设为半透明
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        if (savedInstanceState != null) {
            // Restored from the "SAVE" flag written in onSaveInstanceState; it defaults to false
            // on a fresh start.
            isSave = savedInstanceState.getBoolean("SAVE", false);
        }

        // Only the app widget opens this page, while the app is not running: the SDKs start here, as
        // StartActivity starts them for a signed-in user.
        ((ILOPApplication) getApplication()).initIlopSDK();

        // The flag is cleared before the download so the same instance does not start it twice.
        if (isUpgradedProductConfig) {
            isUpgradedProductConfig = false;
            MXIlopHelper.INSTANCE.downloadMxProduct();
        }
        MXIlopHelper.INSTANCE.downloadAttrConfig();

        // Three titles to match the three fragment classes and three drawables; a fourth class
        // would index past this array in createView.
        textViewArray = new String[3];
        textViewArray[0] = getString(R.string.ilop_laucher_tab_user_home);
        textViewArray[1] = getString(R.string.ilop_laucher_tab_scene);
        textViewArray[2] = getString(R.string.ilop_laucher_tab_mine);
        fragmentTabHost = findViewById(R.id.tab_layout);

        List<Class> fragments = Arrays.asList(fragmentClass);
        // init, then the adapter, then creat() builds the tabs. setTabClickListener walks the tab
        // widget's children, so it is called after the tabs exist.
        fragmentTabHost.init(getSupportFragmentManager()).
                setFragmentTabLayoutAdapter(new DefaultFragmentTabAdapter(fragments, Arrays.asList(textViewArray), Arrays.asList(drawables)) {
                    @Override
                    public View createView(int position) {
                        View tabView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.ilop_tab_item, null);

                        // Each tab view gets a fixed id: position 0 gets tab1, position 1 gets
                        // tab2, and every other position falls to tab3.
                        if (position == 0) {
                            tabView.setId(R.id.tab1);
                        } else if (position == 1) {
                            tabView.setId(R.id.tab2);
                        } else {
                            tabView.setId(R.id.tab3);
                        }
                        ImageView imageView = tabView.findViewById(R.id.img);
                        imageView.setImageResource(drawables[position]);

                        TextView textView = tabView.findViewById(R.id.tab_text);
                        textView.setText(textViewArray[position]);
                        return tabView;
                    }
                })
                .creat();

        setTabClickListener();

        // Set by onEventRefresh before recreate(): after a language change the profile tab (index
        // 2) is selected on both the widget and the host. The extra is then reset so it reads
        // false afterwards.
        if (getIntent().getBooleanExtra("RefreshUiFromLanguage", false)) {
            fragmentTabHost.getTabWidget().setCurrentTab(2);
            fragmentTabHost.setCurrentTab(2);
            getIntent().putExtra("RefreshUiFromLanguage", false);
        }

//        打开软件后检查权限情况
        checkPer();

        // Registers for Bluetooth state changes; both registrations are undone in onDestroy.
        BreezeHelper.getInstance().breezeRegister();
        BreezeHelper.getInstance().addBreezeOrWifiEnableListener(mBreezeOrWifiEnableListener);
        mLocationUtil.requestLocation(getApplicationContext());

        // On token expiry, shows a toast on the UI thread, then logs out only if the app still
        // counts as logged in. This avoids a second logout when one is already under way.
        IoTCredentialManageImpl.getInstance(AApplication.getInstance()).setIotTokenInvalidListener(new IoTTokenInvalidListener() {
            @Override //token过期回调接口
            public void onIoTTokenInvalid() {
                runOnUiThread(() ->
                        ToastUtils.INSTANCE.showToast(R.string.app_account_identify_invalid)
                                );
                if (HttpHelper.INSTANCE.isLogin()) {
                    runOnUiThread(() -> MXIlopHelper.INSTANCE.logout());
                }
            }
        });

        checkAppUpdate();
        checkProtocol();
        MXIlopHelper.INSTANCE.userStat();

        // Posted rather than called inline, so the push restart runs after the current main-thread
        // work.
        new Handler().post(()->OAUIInitHelper.reStartMobPush());

        // Reconciling local mesh nodes with the cloud needs a signed-in account, so it is skipped
        // when logged out.
        if (HttpHelper.INSTANCE.isLogin()) {
            syncDeviceUUIDWithIotId();
        }

    }

    /**
     * If fine location is missing, requests it with the inherited REQUEST_PERMISSION code, and
     * onRequestPermissionsResult continues the chain. Otherwise it goes straight to the service
     * checks.
     */
    public void checkPer() {
        if (ContextCompat.checkSelfPermission(HomeActivity.this,
                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermissions");

            ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);

        } else {
            permissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (REQUEST_PERMISSION == requestCode) {
            // An empty result (a cancelled request) or a denial does nothing further; the chain
            // runs again only from onResume or the Bluetooth listener.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops push, then removes the Bluetooth receiver, the listener and the token-expiry
        // listener, so none of them calls back into a destroyed activity.
        new Handler().post(()->OAUIInitHelper.stopMobPush());
        BreezeHelper.getInstance().breezeUnRegister();
        BreezeHelper.getInstance().removeListener(mBreezeOrWifiEnableListener);
        IoTCredentialManageImpl.getInstance(AApplication.getInstance()).setIotTokenInvalidListener(null);

        System.gc();
        super.onDestroy();
    }

    /**
     * Sets a click listener on each tab child, which then switches tabs itself via setCurrentTab.
     * It records a tracking event for tabs 0 and 1 only; tab 2 switches with no record.
     */
    private final void setTabClickListener() {
        TabWidget tabWidget = fragmentTabHost.getTabWidget();
        if (tabWidget != null) {
            int count = tabWidget.getChildCount();
            for (int i = 0; i < count; i++) {
                // Copied into a final local so each listener keeps its own tab position.
                final int index = i;
                tabWidget.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentTabHost.setCurrentTab(index);
                        if (index == 0) {
                            Map<String, String> properties = new HashMap<>();
                            properties.put("pageName", "home");
                            properties.put("actionType", "click");
                            UTUserTrack.record("###onSwitchTab", properties);
                        } else if (index == 1) {
                            Map<String, String> properties = new HashMap<>();
                            properties.put("pageName", "intelligence");
                            properties.put("actionType", "click");
                            UTUserTrack.record("###onSwitchTab", properties);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fragments call this to switch the tab bar between the edit/sort background and transparent.
     */
    public final void setTabColorFromFrag(boolean isEdit) {
        if (isEdit) fragmentTabHost.setTabWidgetBgColor(R.color.sort_edit_bg);
        else fragmentTabHost.setTabWidgetBgColor(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user is logged out and no "signed in elsewhere" dialog exists, logs out at once.
        // With the user logged in, it reruns the checks, so returning from system location or
        // Bluetooth settings picks up the new state.
        if (!HttpHelper.INSTANCE.isLogin()) {
            if (mxAlertDialog == null) {
                ILog.d(TAG, "===>-\u68c0\u67e5\u5230\u4e86\u8d26\u53f7\u5df2\u88ab\u767b\u51fa\uff0c\u73b0\u5728\u53bb\u767b\u5f55\u9875");
                MXIlopHelper.INSTANCE.logout();
            }
        } else {
            checkPermissionAndBleConnectStatus();
        }
    }

    /**
     * Runs only the location/Bluetooth/connection chain; it does not query the runtime permission.
     */
    private void checkPermissionAndBleConnectStatus() {
        permissionGranted();
    }

    /**
     * Asks the mesh SDK asynchronously whether a proxy is connected. It subscribes to device
     * status and fetches all states only when connected and not yet marked subscribed, so repeated
     * checks do not subscribe again.
     */
    private void checkDeviceSubscribe() {
        MeshSDK.INSTANCE.isConnectedToProxy(new BooleanCallback() {
            @Override
            public void onResult(boolean onResult) {
                if (onResult) {
                    if (!MeshSDK.INSTANCE.isSubscribeDeviceStatusSuccess()) {
                        UserHomePresenter.subscribeMeshDevice();
                        MeshSDK.INSTANCE.fetchAllDeviceStatus();
                    }
                }
            }
        });
    }

    private void checkProtocol() {
        MXIlopHelper.INSTANCE.checkProtocol(new ApiDataCallBack<ProtocolBean>() {
            @Override
            public void onSuccess(ProtocolBean bean) {
                // A doc_id of 0 means no policy change to confirm; any other id opens the
                // agreement dialog for that document. Failures are ignored.
                if (bean.getDoc_id() != 0) {
                    showChangeProtocolDialog(bean.getDoc_id());
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Sends the current version name to the update check and caches the returned version name,
     * code, description and download URL in UpgradeHelper for later reads.
     */
    private void checkAppUpdate() {
        String versionName = AppUtils.getAppVersionName();
        MXIlopHelper.INSTANCE.checkUpdateApp(versionName, new ApiDataCallBack<UpgradeVersionInfo>() {
            @Override
            public void onFail(int code, String msg) {
                UpgradeHelper.putString("KEY_VERSION_NOTIFY", "false");
            }

            @Override
            public void onSuccess(UpgradeVersionInfo bean) {
                //1强制升级  0提醒升级
                if (bean == null) {
                    return;
                }
                UpgradeHelper.putString("KEY_VERSION_NAME", bean.version);
                UpgradeHelper.putInt("KEY_VERSIONCODE", bean.version_code);
                UpgradeHelper.putString("KEY_VERSION_DESC", bean.remark);
                UpgradeHelper.putString("KEY_VERSION_APKURL", bean.url);
                // upgrade_type 1 opens the forced dialog, and 0 sets notify to "true" and opens
                // the reminder. Any other value, for example 2, sets notify to "false" and shows
                // nothing.
                switch (bean.upgrade_type) {
                    case 1:
                        showForcedDialog(bean);
                        break;
                    case 0:
                        UpgradeHelper.putString("KEY_VERSION_NOTIFY", "true");
                        showVersionDialog();
                        break;
                    default:
                        UpgradeHelper.putString("KEY_VERSION_NOTIFY", "false");
                }
            }
        });

    }

    private void showChangeProtocolDialog(int docId) {
        new MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.privacy_policy_change))
                .setMessage(getString(R.string.privacy_policy_change_content))
                .setNegativeButton(getString(R.string.agreement_disagree), (dialog -> {
                    dialog.dismiss();
                }))
                .setPositiveButton(getString(R.string.agreement_agree), (dialog -> {
                    dialog.dismiss();
                    // Only agreeing reports the document id as read; disagreeing just closes the
                    // dialog.
                    MXIlopHelper.INSTANCE.protocolRead(docId);
                }))
                .create()
                .show();
    }

    //更新提醒弹窗
    private void showVersionDialog() {
        // Reads the description that checkAppUpdate cached just before calling this, so the puts
        // must come first.
        String upDesc = UpgradeHelper.getString("KEY_VERSION_DESC", "");
        new MxAlertDialog.Builder(this)
                .setTitle(this.getString(R.string.mine_about_upgrade_tips))
                .setMessage(upDesc)
                .setNegativeButton(getString(R.string.component_cancel), (dialog -> {
                    dialog.dismiss();
                }))
                .setPositiveButton(getString(R.string.component_to_upgrade), (dialog -> {
                    dialog.dismiss();
                    AppUpgradeHelper.getInstance().preUpdate(this);
                }))
                .create()
                .show();
    }

    //强制更新弹窗
    private void showForcedDialog(UpgradeVersionInfo updateInfo) {
        // The upgrade button does not dismiss, so the dialog stays up during the update; the only
        // other way out, the exit button, finishes the activity.
        new MxAlertDialog.Builder(this)
                .setTitle(this.getString(R.string.mine_about_upgrade_tips))
                .setMessage(updateInfo.remark)
                .setNegativeButton(this.getString(R.string.component_exit_app), (dialog -> {
                    dialog.dismiss();
                    finish();
                }))
                .setPositiveButton(getString(R.string.component_to_upgrade), (dialog -> {
                    AppUpgradeHelper.getInstance().preUpdate(this);
                }))
                .create()
                .show();
    }

    /**
     * Reconciles locally provisioned mesh nodes with the cloud's iotId/UUID list. A null local
     * list returns before any network call.
     */
    private void syncDeviceUUIDWithIotId() {
        List<ProvisionedMeshNode> provisionedMeshNodeList = MeshHelper.INSTANCE.getProvisionNode();
        if (provisionedMeshNodeList == null) {
            Log.e(TAG, "syncDeviceUUIDWithIotId() --> provisionedMeshNodeList is null");
            return;
        }

        MXIlopHelper.INSTANCE.findDeviceUUIDs(new ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>() {
            @Override
            public void onSuccess(List<DeviceIotIdWithUUIDBean> data) {
                //先把已经配过的设备和uuid缓存起来
                for (DeviceIotIdWithUUIDBean deviceIotIdWithUUIDBean:data) {
                    // Every cloud pair is cached even when no local node matches it.
                    MXPreference.INSTANCE.setIotIdBindUUID(deviceIotIdWithUUIDBean.getIotid(),deviceIotIdWithUUIDBean.getUuid());
                }

                //比对出sdk存储的设备uuid和云端
                for (ProvisionedMeshNode node : provisionedMeshNodeList) {
                    // Nodes that are null or have an empty UUID are neither matched nor removed.
                    if (node == null || TextUtils.isEmpty(node.getUuid())) {
                        continue;
                    }
                    // Stays true when no cloud entry has this UUID, and only then is the node
                    // removed. Example: local UUIDs A and B with cloud entry A only removes B.
                    boolean isDeviceOnCloud = true;
                    for (DeviceIotIdWithUUIDBean item : data) {
                        if (node.getUuid().equals(item.getUuid())) {
                            isDeviceOnCloud = false;
                            break;
                        }
                    }
                    if (isDeviceOnCloud) {
                        //移除
                        Log.d(TAG, "===>-mesh-\u51c6\u5907\u5220\u9664\u8282\u70b9\u7684uuid:" + node.getUuid());
                        MeshSDK.INSTANCE.removeProvisionedNode(node.getUuid());
                    }
                }
            }

            // On failure nothing is cached or removed; the local node list is left as it is.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ILog.d(TAG, "onActivityResult");
        // Passes the result to every tab fragment found by its title tag; fragments not yet
        // created are skipped.
        for (String tag : textViewArray) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Checked in order: location service, then Bluetooth, then the mesh connection. At most one
     * dialog opens per call, so after location is fixed the next call can still show the Bluetooth
     * prompt.
     */
    private void permissionGranted() {
        if (!mLocationUtil.isLocationEnabled(getApplicationContext())) {
            locationDialog();
        } else if (!BreezeHelper.getInstance().breezrIsEnable()) {
            bleDialog();
        } else {
            checkConnect();
        }
    }

    /**
     * Built once from application-context strings and reused; the positive button opens the
     * location settings prompt through LocationUtil.
     */
    private void locationDialog() {
        if (locationDialog == null) {
            String title = AApplication.getInstance().getString(R.string.component_unopened_location_service);
            String message = AApplication.getInstance().getString(R.string.component_unopened_location_service_des);

            locationDialog = new MxAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            mLocationUtil.remindStartLocateService(getApplicationContext());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                            R.color.theme_negative_text_color))
                    .create();
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    /**
     * Same single-instance pattern as the location dialog; the positive button asks the system to
     * turn Bluetooth on.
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
                            BreezeHelper.getInstance().openBluetoothBySystem(HomeActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(AApplication.getInstance().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                            R.color.theme_negative_text_color))
                    .create();
        }
        if (!bleDialog.isShowing()) {
            bleDialog.show();
        }
    }

    /**
     * If a proxy is connected, only the subscription is checked. Otherwise, after 600 ms, the mesh
     * is loaded only when no scan and no connection attempt is running, so overlapping triggers do
     * not start parallel attempts.
     */
    private void checkConnect() {
        if (MeshHelper.INSTANCE.isConnectedToProxy()) {
            checkDeviceSubscribe();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MeshHelper.INSTANCE.isScanning() && !MeshSDK.INSTANCE.isConnecting().get()) {
                        loadMesh();
                    }
                }
            }, 600);
        }
    }

    /**
     * Uses the device-home title as the fragment tag. If that fragment is not created yet or its
     * presenter is null, nothing is loaded.
     */
    private void loadMesh() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.ilop_laucher_tab_user_home));
        if (fragment instanceof UserHomeFragment) {
            UserHomeFragment userHomeFragment = (UserHomeFragment) fragment;
            if (userHomeFragment.presenter != null) {
                userHomeFragment.presenter.loadMesh();
            }
        }
    }

    /**
     * Stops scanning, drops the connection, clears the presenter's in-connect flag and marks all
     * devices offline, so the home screen stops showing stale online states.
     */
    public void blueToothOff() {
        MeshSDK.INSTANCE.stopScan();
        MeshSDK.INSTANCE.disConnect();
        UserHomePresenter.Companion.setIS_IN_CONNECT(false);
        UserHomePresenter.notifyAllDeviceOffline();
    }

    @Override
    public void onAttachedToWindow() {
        // Runs before super so the fragment manager's saved-state flag is cleared early in a
        // restored activity.
        if (isSave) {
            fixBug();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save; onCreate reads it back as isSave.
        outState.putBoolean("SAVE", true);
    }

    /**
     * Calls the fragment manager's public noteStateNotSaved through reflection; any failure is
     * printed and otherwise ignored.
     */
    private void fixBug() {
        Method method = null;
        try {
            method = getSupportFragmentManager().getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the device-home tab, Back goes to the fragment first, and if onBack consumes it the
        // method returns false. Otherwise the task moves to the background instead of finishing,
        // which keeps this activity and the mesh state alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentTabLayout fragmentTabHost = this.fragmentTabHost;
            if (fragmentTabHost != null) {
                String currentTag = fragmentTabHost.getCurrentTabTag();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
                if (fragment instanceof UserHomeFragment) {
                    UserHomeFragment userHomeFragment = (UserHomeFragment) fragment;
                    //如果是设备的首页先进行处理
                    if (userHomeFragment != null && userHomeFragment.onBack()) {
                        return false;
                    }
                }
            }
            moveTaskToBack(false);
            return true;
        }
        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An OTA Bluetooth event reruns only the connection step, not the location and Bluetooth
     * checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBle(BleOTAEventMessage ble) {

        checkConnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(RefreshUIBean ui) {
        // Replaces the intent with one carrying the language flag. recreate() then rebuilds with
        // fresh strings, and onCreate opens the profile tab.
        Intent ints = new Intent();
        ints.putExtra("RefreshUiFromLanguage", true);
        setIntent(ints);
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void aliUserInfoInvalidEvent(AliUserInfoInvalidEvent e) {
        // Logs out only while still logged in, so a repeated event does not log out twice.
        if (HttpHelper.INSTANCE.isLogin())
            runOnUiThread(() -> MXIlopHelper.INSTANCE.logout());
    }

    /**
     * Called when the message is posted in the main thread.
     * This method will be called when logout event post.
     *
     * @param event the {@link OAEventMessage}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(OAEventMessage event) {
        // An account logout clears every tracked activity (empty exclusion) and routes to login.
        if ("FISH_LOGOUT_ACCOUNT".equals(event.type)) {
            Log.d(TAG, "\u89e6\u53d1\u767b\u51faevent\uff0c\u9500\u6bc1activity");
            BaseApplication.clearActivity("");
            toLogin();
        } else if (event.type.equals("FISH_LOGOUT_OTHER")) {
            Log.d(TAG, "\u89e6\u53d1\u88ab\u6324event\uff0c\u6e05\u9664\u6570\u636e\uff0c\u9500\u6bc1activity\uff08\u4fdd\u7559homeActivity\u5f39\u6846\u63d0\u793a\uff09");
            MXIlopHelper.INSTANCE.aliUnBindAccountAndClearData();
            BaseApplication.clearActivity(HomeActivity.class.getSimpleName());
            alert();
        }
    }

    /**
     * Routes to the code-login page through the router.
     */
    private void toLogin() {
        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/oa/loginByCode");
    }

    /**
     * Built once. Exit dismisses and kills the process; login dismisses, routes to login and
     * finishes this activity.
     */
    protected void alert() {
        if (mxAlertDialog == null) {
            mxAlertDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                    .setMessage(getString(R.string.app_account_other))
                    .setNegativeButton(getString(R.string.app_account_exit), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            BaseApplication.killProcess();
                        }
                    })
                    .setPositiveButton(getString(R.string.app_account_login), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            toLogin();
                            finish();
                        }
                    })
                    .create();
        }

        if (!mxAlertDialog.isShowing()) {
            mxAlertDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A data URI is URL-decoded as UTF-8; a decode failure leaves str null and nothing
        // happens. Only a message-center link is rerouted, to the app's message page.
        Uri uri = intent.getData();
        if (uri != null) {
            String str = null;
            try {
                str = URLDecoder.decode(uri.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (str != null) {
                if (str.contains("https://iot.aliyun.com/page/messagecenter")) {
                    Router.getInstance().toUrl(this, "https://com.belderix.bta/page/message");
                }
            }
        }
    }

    /**
     * Once a mesh connection is reported, subscribes to device status; the status fetch is not
     * requested here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshConnected(MeshConnectedEvent e) {
        Log.d(TAG, "===>-mesh-\u914d\u7f51\u6210\u529f\uff0c\u73b0\u5728\u5f00\u59cb\u8ba2\u9605\u548c\u83b7\u53d6\u6240\u6709\u8bbe\u5907\u72b6\u6001");
        UserHomePresenter.subscribeMeshDevice();
    }
}
