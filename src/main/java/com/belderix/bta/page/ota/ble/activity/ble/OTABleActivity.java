/*
 * Runs a Bluetooth firmware upgrade screen for one device identified by iotId. It first fetches
 * the target firmware either through the Aliyun IoT OTA query or through an own-server version
 * lookup. On the user's confirmation it scans for the device by a MAC taken from its stored UUID,
 * connects through the Realsil DFU helper, downloads and validates the image, and runs the DFU
 * procedure. Progress is a state machine: notifySendMessage records each state in mState and hands
 * it to handler, whose switch updates the step icons, while scanner, downloader and DFU callbacks
 * read mState to decide whether an event counts and trigger the next step. Upgrade and connection
 * errors fall back through cancelOTA to STATE_CANCEL, which resets the screen to STATE_INIT.
 */
package com.belderix.bta.page.ota.ble.activity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.aliyun.iot.link.ota.offline.bean.OtaFirmwareQueryApi;
import com.aliyun.iot.link.ota.offline.utils.OtaDownloader;
import com.belderix.bta.base.FailWithDataCallback;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.event.BleOTAEventMessage;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.page.device.bean.ota.OTADeviceDetailInfo;
import com.belderix.bta.page.device.bean.ota.OTADeviceInfo;
import com.belderix.bta.page.ota.ble.manager.OTAManager;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.SpUtil;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.bluetooth.profile.BluetoothInputDeviceManager;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.ImageValidateManager;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.IOtaListener;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;
import com.realsil.sdk.dfu.utils.BaseDfuAdapter;
import com.realsil.sdk.dfu.utils.ConnectParams;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.callback.MapCallback;

/**
 * Screen state lives in mState and changes only through notifySendMessage, except in the
 * STATE_CANCEL handler case, which writes STATE_INIT directly.
 */
public class OTABleActivity extends BaseDfuActivity implements IOtaListener {

    /**
     * Timeout in milliseconds: 120 * 1000 = 120000, which is two minutes from entering
     * STATE_SCAN_CONNECTING until delayedRunnable reports STATE_CONNECTION_ERROR.
     */
    private static final int CONNECT_TIME_OUT = 120 * 1000;  //设备连接时间
    /**
     * These state codes double as handler message codes. They must stay distinct from each other
     * and from 69635, the firmware-query message.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SCAN_CONNECTING = 18;
    private static final int STATE_CONNECTED = 19;
    private static final int STATE_DOWNLOADED = 20;
    private static final int STATE_SEND_SUCCESS = 21;
    private static final int STATE_CONNECTION_ERROR = 22;
    private static final int STATE_OTA_SUCCESS = 23;
    private static final int STATE_CANCEL = 24;
    private static final int STATE_UPGRADE_ERROR = 25;
    /**
     * STATE_OTA_START has no handler case, so it changes only mState. That makes onStateChanged
     * ignore disconnects, and it lets the cancel dialog abort the DFU helper.
     */
    private static final int STATE_OTA_START = 1024;
    private TextView tvNext, tvUpgradeDes;
    private OtaDownloader otaDownloader;
    private ImageView ivConnDevice, ivDownload, ivSendFile, ivUpgrading, ivUpgraded;
    private View layoutUpgradeProgress;
    /**
     * Read from the intent in initView. It selects the source queryData asks, the object the next
     * button checks, and the record that downloadBin and sendVersion read.
     */
    private boolean isOwnServerOtaUpgrade = false;  //标记自有服务器升级
    private int mState = STATE_INIT;
    private Animation animation;
    private MxAlertDialog connectionFailDialog, upgradeFailDialog, mxAlertDialog, cancelUpgradeDialog;
    /**
     * mac holds the 12 hex digits of the address without colons. Scanned addresses are compared
     * against it case-insensitively.
     */
    private String uuid, mac, iotId;
    /**
     * Set from the 69635 message on the Aliyun path. A null value, or a version equal to
     * currentVersion, means no update is offered.
     */
    private OTADeviceDetailInfo otaFirmwareDTO;
    private OTANewVersion mOTANewVersion;
    /**
     * Connect-timeout task. It is created once, on the first entry to STATE_SCAN_CONNECTING, and
     * reused so removeCallbacks can always cancel the same instance.
     */
    private Runnable delayedRunnable;
    private ScannerPresenter mScannerPresenter;
    /**
     * Set when a scan result matches mac. startOtaProcess ends the attempt as an upgrade error
     * while it is null.
     */
    private BluetoothDevice mSelectedDevice;
    /**
     * Filled from the DFU helper only on a connect event in STATE_SCAN_CONNECTING. It is cleared
     * on a disconnect outside the transfer states, on an error in STATE_OTA_START, and after
     * success.
     */
    private OtaDeviceInfo mOtaDeviceInfo;
    /**
     * isAllowCancelUpgrade turns true when the tips dialog opens and false at STATE_SEND_SUCCESS,
     * after which cancelling is refused. isLower is true for product type 4 and sends a mesh
     * message before the OTA starts.
     */
    private boolean isAllowCancelUpgrade, isLower;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_ble_activity);
        // The DFU helper receives its callback before anything can trigger a connect. initView
        // must run before queryData, which needs iotId and isOwnServerOtaUpgrade read from the
        // intent.
        getDfuHelper().initialize(mDfuHelperCallback);
        initialize();
        initView();
        queryData();
    }

    private void initView() {
        iotId = getIntent().getStringExtra("iotId");
        // The UUID is looked up by iotId. An empty result leaves mac null, and
        // equalsIgnoreCase(null) is false, so no scanned device will ever match.
        uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
        isOwnServerOtaUpgrade = getIntent().getBooleanExtra("isOwnServerOtaUpgrade", false);

        if (!TextUtils.isEmpty(uuid)) {
            // UUID 中第 14~26 位为设备 MAC，按字节倒序排列
            mac = uuid.replaceAll("-", "").substring(14, 26);
            // Example: if the dashless characters 14 to 25 are 112233445566, the regex gives
            // 11:22:33:44:55:66: and split drops the empty trailing entry, leaving six pairs.
            // Joined in reverse they give 665544332211. Fewer than 26 dashless characters would
            // make substring throw.
            String[] macBytes = mac.replaceAll("(.{2})", "$1:").split(":");
            StringBuilder builder = new StringBuilder();
            for (int i = macBytes.length - 1; i >= 0; i--) {
                builder.append(macBytes[i]);
            }
            mac = builder.toString();
        }
        String url = getIntent().getStringExtra("deviceImg");
        MxUINavigationBar navBack = findViewById(R.id.nav);
        setNavigationBack(navBack);
        String name = getIntent().getStringExtra("deviceName");
        if (!TextUtils.isEmpty(name)) {
            TextView tvDeviceName = findViewById(R.id.tv_device_name);
            tvDeviceName.setText(name);
        }
        MxProduct mxProduct = ProductConfig.getMxProductByProductKey(getIntent().getStringExtra("productKey"));
        if (mxProduct != null) {
            // An unknown product key leaves isLower false, so the plain startOTA path is used.
            isLower = mxProduct.getProduct_type() == 4;
        }
        tvUpgradeDes = findViewById(R.id.tv_upgrade_describe);
        tvNext = findViewById(R.id.next);
        // The button first requires firmware info for the active source, so a pending or failed
        // query only shows a reload hint. After that, it starts the flow in STATE_INIT, finishes
        // with result 200 in STATE_OTA_SUCCESS, and in every other state offers cancellation.
        tvNext.setOnClickListener(v -> {
            if (isOwnServerOtaUpgrade) {  //自有服务器升级
                if (mOTANewVersion == null) {  //mOTANewVersion对象为空后提示并且返回
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.ota_ble_mesh_init_fail_reload_page));
                    return;
                }
            } else {    //阿里IOT服务器升级
                if (otaFirmwareDTO == null) {   //otaFirmwareDTO对象为空后提示并且返回
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.ota_ble_mesh_init_fail_reload_page));
                    return;
                }
            }

            if (mState == STATE_INIT) {
                upgradeTipsDialog();    //最先展示提示框
            } else if (mState == STATE_OTA_SUCCESS) {
                setResult(200);
                finish();
            } else {
                cancelUpgradeDialog();
            }
        });
        layoutUpgradeProgress = findViewById(R.id.layout_upgrade_progress);
        ivConnDevice = findViewById(R.id.iv_connDevice);
        ivDownload = findViewById(R.id.iv_download);
        ivSendFile = findViewById(R.id.iv_send);
        ivUpgrading = findViewById(R.id.iv_upgrading);
        ivUpgraded = findViewById(R.id.iv_upgraded);
        // One rotate animation is shared by all step icons. Each step clears it from the previous
        // icon before starting it on the next.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ilop_restart_rotate);
    }

    private void cancelOTA() {
        // Stops scanning and resets the screen through the STATE_CANCEL handler case. Both error
        // states call this.
        mScannerPresenter.scanDevice(false);
        notifySendMessage(STATE_CANCEL);
    }

    private void cancelUpgradeDialog() {
        // Once STATE_SEND_SUCCESS has cleared the flag, only a toast is shown.
        if (!isAllowCancelUpgrade) {
            Toast.makeText(this, getString(R.string.page_ota_can_not_cancel), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is built once and reused, so its listeners read isAllowCancelUpgrade and
        // mState when pressed, not when built.
        if (cancelUpgradeDialog == null) {
            cancelUpgradeDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                    .setMessage(getString(R.string.ota_ble_cancel_tips)).setMessageGravity(Gravity.CENTER_HORIZONTAL)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                        // Checked again because the transfer may reach STATE_SEND_SUCCESS while
                        // the dialog is open.
                        if (!isAllowCancelUpgrade) {
                            Toast.makeText(OTABleActivity.this, getString(R.string.page_ota_can_not_cancel), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The DFU helper is aborted in the downloaded and transfer states. In
                        // earlier states, leaving through onBackPressed is enough.
                        if(mState == STATE_DOWNLOADED || mState == STATE_OTA_START){
                            getDfuHelper().abort();
                        }
                        onBackPressed();
                    })
                    .setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    })
                    .create();
        }
        if (!cancelUpgradeDialog.isShowing()) {
            cancelUpgradeDialog.show();
        }
    }

    private void upgradeTipsDialog() {
        // Cancelling becomes allowed as soon as the tips dialog opens, even if the user then
        // dismisses it.
        isAllowCancelUpgrade = true;
        if (mxAlertDialog == null) {
            mxAlertDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_points_for_attention))
                    .setMessage(getString(R.string.ota_ble_tips)).setMessageGravity(Gravity.START)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                        if (isLower) {
                            // The mesh message goes out while the mesh link is still up. startOTA
                            // disconnects mesh only after a successful result.
                            sendOTAMeshMessage();
                        } else {
                            startOTA();
                        }
                    })
                    .setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    })
                    .create();
        }
        if (!mxAlertDialog.isShowing()) {
            mxAlertDialog.show();
        }
    }

    private void sendOTAMeshMessage() {
        List list = new ArrayList();
        list.add(new Pair("0014", "01000A"));
        MeshHelper.INSTANCE.sendTargetDeviceMessage(uuid, "11", list, new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> hashMap) {
                // Only a result map whose code is 200 continues to startOTA. Any other code shows
                // a failure toast, and a map without code does nothing at all.
                if (hashMap.containsKey("code")) {
                    if (200 == ((Integer) hashMap.get("code")).intValue()) {
                        startOTA();
                    } else {
                        ToastUtils.INSTANCE.showSingleToast(getString(R.string.ota_ble_mesh_init_fail));
                    }
                }
            }
        }, true, true);
    }

    private void startOTA() {
        // Mesh scanning and the mesh link are stopped first. The screen then enters
        // STATE_SCAN_CONNECTING, which starts the connect timeout, and the DFU scan starts 200 ms
        // later on handler.
        MeshSDK.INSTANCE.stopScan();
        MeshSDK.INSTANCE.disConnect();
        notifySendMessage(STATE_SCAN_CONNECTING);
        handler.postDelayed(() -> mScannerPresenter.scanDevice(true), 200);
    }

    private void upgradeFailDialog() {
        // Built once and reused. It only informs, because the caller has already queued the reset
        // through cancelOTA.
        if (upgradeFailDialog == null) {
            upgradeFailDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_ble_upgrade_fail))
                    .setMessage(getString(R.string.ota_ble_tips)).setMessageGravity(Gravity.START)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                    })
                    .create();
        }
        if (!upgradeFailDialog.isShowing()) {
            upgradeFailDialog.show();
        }
    }

    private void connectionFailDialog() {
        // A finishing activity gets no dialog.
        if (isFinishing()) {
            return;
        }
        if (connectionFailDialog == null) {
            // Both buttons only dismiss. A retry goes through the next button again from
            // STATE_INIT.
            connectionFailDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_ble_connection_fail))
                    .setMessage(getString(R.string.ota_ble_connection_fail_tips))
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    })
                    .create();
        }
        if (!connectionFailDialog.isShowing()) {
            connectionFailDialog.show();
        }
    }

    private void queryData() {
        // Without an iotId nothing is queried, so the firmware info stays null and the button only
        // shows the reload hint.
        if (TextUtils.isEmpty(iotId)) return;
        if (!isOwnServerOtaUpgrade) {
            // On this path the handler's 69635 case expects an OTADeviceInfo in msg.obj and casts
            // it.
            new OTAManager(handler, iotId, "NET_BT").queryOTAStatus();
        } else {
            MXIlopHelper.INSTANCE.getOTANewVersionInfo(iotId, new FailWithDataCallback<OTANewVersion>() {
                // This two-argument failure shows nothing. Only the overload that carries data
                // shows the fetch-failed toast.
                @Override
                public void onFail(int i, String s) {
                }

                @Override
                public void onSuccess(OTANewVersion otaNewVersion) {
                    // The result is kept in the field and an empty 69635 message follows, so the
                    // handler reads mOTANewVersion instead of msg.obj.
                    mOTANewVersion = otaNewVersion;
                    // 需要区分自有服务器和阿里云服务器
                    Message.obtain(handler, 69635).sendToTarget();
                }

                @Override
                public void onFail(int i, String s, OTANewVersion otaNewVersion) {
                    ToastUtils.INSTANCE.showToast(getString(R.string.page_ota_fetch_firmware_failed));
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper, so view updates run there.
     * Every message is ignored once the activity is finishing, so late callbacks touch no views.
     * STATE_INIT and STATE_OTA_START have no case here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 69635:  //固件信息查询结果
                    if (!isOwnServerOtaUpgrade) {  //阿里服务器升级
                        OTADeviceInfo dto = (OTADeviceInfo) msg.obj;
                        otaFirmwareDTO = dto.otaFirmwareDTO;
                        // When no firmware is offered or the current and target versions are equal, the screen goes straight
                        // to STATE_OTA_SUCCESS, so the button then finishes with result 200
                        // instead of starting an upgrade. A null currentVersion would throw here.
                        if (otaFirmwareDTO == null || otaFirmwareDTO.currentVersion.equals(otaFirmwareDTO.version)) {
                            tvUpgradeDes.setText(R.string.ota_no_version);
                            notifySendMessage(STATE_OTA_SUCCESS);
                        } else {
                            tvUpgradeDes.setText(otaFirmwareDTO.desc);
                        }
                    } else {    //自有服务器升级
                        // The own-server path shows the remark without any version comparison, so
                        // it never jumps to STATE_OTA_SUCCESS here.
                        tvUpgradeDes.setText(mOTANewVersion.getRemark());
                    }
                    break;

                case STATE_SCAN_CONNECTING:  //开始升级
                    tvUpgradeDes.setVisibility(View.GONE);
                    layoutUpgradeProgress.setVisibility(View.VISIBLE);
                    tvNext.setText(R.string.component_cancel);
                    ivConnDevice.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivConnDevice.startAnimation(animation);    //连接设备动画
                    // The timeout is posted on each entry to this state but created only once. It
                    // is removed on STATE_CONNECTED, STATE_CANCEL and in onDestroy.
                    if (null == delayedRunnable) {
                        delayedRunnable = () -> notifySendMessage(STATE_CONNECTION_ERROR);
                    }
                    postDelayed(delayedRunnable, CONNECT_TIME_OUT);
                    break;

                case STATE_CONNECTED:   //连接升级设备成功
                    // mBinInfo is cleared so that initLoadParams loads the file just downloaded
                    // rather than an earlier image.
                    mBinInfo = null;
                    if (null != delayedRunnable) {
                        removeCallbacks(delayedRunnable);
                    }
                    ivConnDevice.clearAnimation();
                    ivConnDevice.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivDownload.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivDownload.startAnimation(animation);
                    // The download starts only after a connect, because initLoadParams validates
                    // the image against mOtaDeviceInfo.
                    downloadBin();
                    break;

                case STATE_DOWNLOADED:  //下载升级包
                    ivDownload.clearAnimation();
                    ivDownload.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivSendFile.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivSendFile.startAnimation(animation);
                    break;

                case STATE_SEND_SUCCESS:    //升级设备
                    isAllowCancelUpgrade = false;
                    ivSendFile.clearAnimation();
                    ivSendFile.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivUpgrading.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivUpgrading.startAnimation(animation);
                    break;

                case STATE_CANCEL:
                    // Returns the screen to its first look: scanning stops, progress icons are
                    // blanked, the button reads next step, and mState becomes STATE_INIT so the
                    // button reopens the tips dialog.
                    mScannerPresenter.scanDevice(false);
                    tvNext.setText(R.string.ali_sdk_openaccount_text_next_step);
                    tvUpgradeDes.setVisibility(View.INVISIBLE);
                    layoutUpgradeProgress.setVisibility(View.GONE);
                    closeAnimation();
                    ivConnDevice.setImageBitmap(null);
                    ivDownload.setImageBitmap(null);
                    ivSendFile.setImageBitmap(null);
                    ivUpgrading.setImageBitmap(null);
                    mBinInfo = null;
                    mState = STATE_INIT;
                    if (null != delayedRunnable) {
                        removeCallbacks(delayedRunnable);
                    }
                    break;

                case STATE_OTA_SUCCESS:  //升级成功
                    // The button now finishes with result 200. This case is also reached from the
                    // 69635 case when no update exists, which marks the last two icons done
                    // without any upgrade.
                    tvNext.setText(R.string.report_finish);
                    ivUpgrading.clearAnimation();
                    ivUpgrading.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivUpgraded.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    closeAnimation();
                    break;

                case STATE_UPGRADE_ERROR:  //升级失败
                    // cancelOTA sets mState to STATE_CANCEL and queues the reset before the dialog
                    // appears, so the dialog shows over a screen that is returning to STATE_INIT.
                    cancelOTA();
                    upgradeFailDialog();
                    break;

                case STATE_CONNECTION_ERROR:  //连接失败
                    cancelOTA();
                    connectionFailDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void downloadBin() {
        // The local variable shadows the otaFirmwareDTO field, which is reached as
        // this.otaFirmwareDTO below. Only md5, version and url are copied from the active source.
        OtaFirmwareQueryApi.Response otaFirmwareDTO = new OtaFirmwareQueryApi.Response();

        if (isOwnServerOtaUpgrade) {  //自有服务器升级
            otaFirmwareDTO.setMd5(mOTANewVersion.getHash());
            otaFirmwareDTO.setVersion(mOTANewVersion.getVersion());
            otaFirmwareDTO.setUrl(mOTANewVersion.getOss_url());
        } else {    //阿里IOT服务器升级
            otaFirmwareDTO.setMd5(this.otaFirmwareDTO.md5);
            otaFirmwareDTO.setVersion(this.otaFirmwareDTO.version);
            otaFirmwareDTO.setUrl(this.otaFirmwareDTO.url);
        }
        otaDownloader = new OtaDownloader(otaFirmwareDTO, new OtaDownloader.IDownlodListener() {
            @Override
            public void onResult(int i, String s) {
                // A result arriving after the screen was left is ignored. A nonzero result ends
                // the attempt as an upgrade error, since the connection timeout has already been
                // removed at STATE_CONNECTED.
                if (isFinishing()) {
                    return;
                }
                if (i == 0) {  //下载升级文件包成功
                    initLoadParams();
                } else {
                    printLog("下载bin文件失败-->" + s);
                    notifySendMessage(STATE_UPGRADE_ERROR);
                }
            }

            @Override
            public void OnProgress(int i, int i1) {
            }
        }, this);
        // OnProgress is empty, so the download icon only spins until onResult arrives.
        otaDownloader.startDownload();
    }

    private void initLoadParams() {
        // STATE_DOWNLOADED is set before the load, so from here the cancel dialog also aborts the
        // DFU helper.
        notifySendMessage(STATE_DOWNLOADED);
        if (mBinInfo == null) {
            // getFirmwarFile is read only after a zero download result.
            String filePath = otaDownloader.getFirmwarFile().getAbsolutePath();

            // This load checks chip type and version against mOtaDeviceInfo but skips the section
            // size check. startOtaProcess later sets the transfer's own checks from settings.
            LoadParams loadParams = new LoadParams.Builder()
                    .with(this) // context
                    .setFilePath(filePath)
                    .setFileSuffix("bin")
                    .setOtaDeviceInfo(mOtaDeviceInfo)
                    .setIcCheckEnabled(true)
                    .setSectionSizeCheckEnabled(false)
                    .setVersionCheckEnabled(true)
                    .build();
            try {
                mBinInfo = BinFactory.loadImageBinInfo(loadParams);
            } catch (DfuException e) {
                e.printStackTrace();
            }
            if (mBinInfo != null) {  //获取到文件
                // Zero from the validator accepts the image for the connected device. Any other
                // code is turned into a log message and the image is dropped.
                int imageCheck = ImageValidateManager.check(mOtaDeviceInfo, mBinInfo);
                if (imageCheck == 0) {
                    // An empty stream list means nothing in the file applies, so the image is
                    // dropped. A null list is not treated as empty and passes.
                    if (mBinInfo.supportBinInputStreams != null && mBinInfo.supportBinInputStreams.size() <= 0) {
                        mBinInfo = null;
                        printLog("rtk_dfu_no_available_upload_file");
                    } else {
                        getDfuConfig().setFilePath(filePath);
                        printLog("upload file name->" + mBinInfo.fileName);
                    }
                } else {
                    mBinInfo = null;
                    printLog(DfuHelperImpl.parseImageValidateError(this, imageCheck));
                }
            } else {
                printLog("load failed");
            }
        } else {
            // Reached only when mBinInfo was already loaded; the held image is reused as is.
            printLog("load file->" + mBinInfo.fileName);
        }
        // A failed or rejected load ends the attempt as an upgrade error instead of starting
        // the OTA procedure.
        if (mBinInfo == null) {
            notifySendMessage(STATE_UPGRADE_ERROR);
            return;
        }
        // Work mode and file indicator are fixed values here, not read from settings.
        getDfuConfig().setOtaWorkMode(16);
        getDfuConfig().setFileIndicator(-1);
        // start ota procedure
        startOtaProcess();
    }

    private void closeAnimation() {
        // animation is null only after onDestroy. The four step icons are cleared; ivUpgraded
        // never animates.
        if (animation != null) {
            ivConnDevice.clearAnimation();
            ivDownload.clearAnimation();
            ivSendFile.clearAnimation();
            ivUpgrading.clearAnimation();
        }
    }

    private void notifySendMessage(int state) {
        // mState is written before the message is handed to sendMessage, so state checks in other
        // callbacks do not wait for the handler's view update.
        mState = state;
        sendMessage(handler, mState);
    }

    private void sendVersion() {
        // Records the new version from the active source in three places: preferences under
        // ota.new.version, OTAUpdateHelper for this iotId, and a report request. The request
        // passes a null callback, so its result is not handled.
        if (isOwnServerOtaUpgrade) {  //自有服务器升级
            SpUtil.putString(this, "ota.new.version", mOTANewVersion.getVersion());
            OTAUpdateHelper.INSTANCE.updateOTAVersion(this, iotId, mOTANewVersion.getVersion());
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("version", mOTANewVersion.getVersion());
            BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", params, null);
        } else {  //阿里服务器升级
            SpUtil.putString(this, "ota.new.version", otaFirmwareDTO.version);
            OTAUpdateHelper.INSTANCE.updateOTAVersion(this, iotId, otaFirmwareDTO.version);
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("version", otaFirmwareDTO.version);
            BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", params, null);
        }
    }

    private ScannerCallback mScannerCallback = new ScannerCallback() {
        @Override
        public void onNewDevice(final ExtendedBluetoothDevice bluetoothDevice) {
            super.onNewDevice(bluetoothDevice);
            if (bluetoothDevice != null) {
                BluetoothDevice device = bluetoothDevice.getDevice();
                printLog("onNewDevice---->" + device.toString());
                //扫描到的目标设备BLE地址与设置的目标BLE地址一致，开始连接并进行升级
                if (device.getAddress() != null && device.getAddress().replaceAll(":", "").equalsIgnoreCase(mac)) {
                    // A match outside STATE_SCAN_CONNECTING, such as after a cancel, is ignored.
                    if (mState == STATE_SCAN_CONNECTING) {
                        printLog("已发现设备---->" + device.toString());
                        mSelectedDevice = device;
                        connectRemoteDevice(mSelectedDevice, false);
                    }
                }
            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
            printLog("onScanStateChanged->" + state);
        }
    };

    @Override
    public void onPause() {
        // mScannerPresenter stays null when initialize returned early, hence the check. Scanning
        // is not restarted in onResume, so an attempt paused mid-search ends through the connect
        // timeout.
        if (null != mScannerPresenter) {
            mScannerPresenter.scanDevice(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the close-GATT setting into the global flag on every resume. startOtaProcess sets
        // the same flag again from the same setting.
        if (SettingsHelper.Companion.getInstance().isDfuErrorActionCloseGattEnabled()) {
            GlobalGatt.CLOSE_GATT_ENABLED = true;
        } else {
            GlobalGatt.CLOSE_GATT_ENABLED = false;
        }
    }

    @Override
    public void onDestroy() {
        // The event is posted whatever state the screen ends in, including mid-upgrade.
        EventBus.getDefault().post(new BleOTAEventMessage());
        if (null != mScannerPresenter) {
            mScannerPresenter.onDestroy();
        }
        if (null != handler) {
            if (null != delayedRunnable) {
                handler.removeCallbacks(delayedRunnable);
            }
        }
        closeAnimation();
        // closeAnimation must run before animation is nulled, since it does nothing when animation
        // is null. Pending handler messages are then dropped by the isFinishing check.
        animation.cancel();
        animation = null;
        super.onDestroy();
    }

    @Override
    public void initialize() {
        // Without an adapter the method returns before mScannerPresenter is created, which the
        // null checks in onPause and onDestroy allow for.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            printLog("Bluetooth Not Suppoerted !!!");
            return;
        }
        printLog("initialize");
        ScannerParams scannerParams = new ScannerParams(17);
        // A 60000 ms scan period, separate from the 120000 ms connect timeout that ends the
        // attempt.
        scannerParams.setScanPeriod(60000);
        scannerParams.setNameNullable(false);
        mScannerPresenter = new ScannerPresenter(this, scannerParams, mScannerCallback);
        // Ensures Bluetooth is available on the device.
        if (!mScannerPresenter.isBluetoothSupported()) {
            printLog("This device do not support Bluetooth");
            new AlertDialog.Builder(this)
                    .setMessage("This device do not support Bluetooth")
                    .create()
                    .show();
            finish();
        }
        mScannerPresenter.init();
    }

    @Override
    public void connectRemoteDevice(BluetoothDevice device, boolean isSecureConnectable) {
        // The scan stops before connecting. HID detection runs only when enabled in settings;
        // otherwise isHid stays false.
        mScannerPresenter.scanDevice(false);
        boolean isHid = false;
        if (SettingsHelper.Companion.getInstance().isDfuHidDeviceEnabled()) {
            isHid = BluetoothInputDeviceManager.isHidDevice(device);
        }
        printLog("isHid:" + isHid);
        ConnectParams.Builder builder = new ConnectParams.Builder()
                .address(device.getAddress())
                .hid(isHid)
                .reconnectTimes(SettingsHelper.Companion.getInstance().getDfuMaxReconnectTimes())
                .localName(getDfuConfig().getLocalName());
        // An empty service UUID setting keeps the default. A non-empty value must parse as a UUID,
        // or fromString throws.
        String serviceUUID = SettingsHelper.Companion.getInstance().getOtaServiceUUID();
        if (!TextUtils.isEmpty(serviceUUID)) {
            builder.otaServiceUuid(UUID.fromString(serviceUUID));
        }
        // The outcome arrives in mDfuHelperCallback.onStateChanged. A connect moves the screen to
        // STATE_CONNECTED, and a drop moves it to STATE_CONNECTION_ERROR.
        getDfuHelper().connectDevice(builder.build());
    }

    @Override
    public void startOtaProcess() {
        //如果选择的设备为空则返回
        if (mSelectedDevice == null) {
            notifySendMessage(STATE_UPGRADE_ERROR);
            return;
        }

        mScannerPresenter.scanDevice(false);

        // No view changes here, since the handler has no case for this state. It only makes
        // onStateChanged ignore disconnects and lets the cancel dialog abort the helper.
        notifySendMessage(STATE_OTA_START);

        /**
         * 配置OTA相关配置
         */
        getDfuConfig().setAddress(mSelectedDevice.getAddress());

        // The protocol type follows the connected device, or is 0 when no device info is held.
        if (mOtaDeviceInfo != null) {
            getDfuConfig().setProtocolType(mOtaDeviceInfo.getProtocolType());
        } else {
            getDfuConfig().setProtocolType(0);
        }

        String serviceUUID = SettingsHelper.Companion.getInstance().getOtaServiceUUID();
        if (!TextUtils.isEmpty(serviceUUID)) {
            getDfuConfig().setOtaServiceUuid(serviceUUID);
        }

        // The AES key setting is a hex string converted to bytes. When it is empty, no key is set.
        String aesKey = SettingsHelper.Companion.getInstance().getDfuAesKey();
        if (!TextUtils.isEmpty(aesKey)) {
            getDfuConfig().setSecretKey(DataConverter.hex2Bytes(aesKey));
        }

        getDfuConfig().setBreakpointResumeEnabled(SettingsHelper.Companion.getInstance().isDfuBreakpointResumeEnabled());
        getDfuConfig().setAutomaticActiveEnabled(SettingsHelper.Companion.getInstance().isDfuAutomaticActiveEnabled());
        getDfuConfig().setBatteryCheckEnabled(SettingsHelper.Companion.getInstance().isDfuBatteryCheckEnabled());
        getDfuConfig().setLowBatteryThreshold(SettingsHelper.Companion.getInstance().getDfuLowBatteryThreshold());
        getDfuConfig().setBatteryLevelFormat(SettingsHelper.Companion.getInstance().getDfuBatteryLevelFormat());
        getDfuConfig().setVersionCheckEnabled(SettingsHelper.Companion.getInstance().isDfuVersionCheckEnabled());
        getDfuConfig().setIcCheckEnabled(SettingsHelper.Companion.getInstance().isDfuChipTypeCheckEnabled());
        getDfuConfig().setSectionSizeCheckEnabled(SettingsHelper.Companion.getInstance().isDfuImageSectionSizeCheckEnabled());
        getDfuConfig().setThroughputEnabled(SettingsHelper.Companion.getInstance().isDfuThroughputEnabled());
        getDfuConfig().setMtuUpdateEnabled(SettingsHelper.Companion.getInstance().isDfuMtuUpdateEnabled());
        getDfuConfig().setWaitActiveCmdAckEnabled(SettingsHelper.Companion.getInstance().isDfuActiveAndResetAckEnabled());
        getDfuConfig().setConParamUpdateLatencyEnabled(SettingsHelper.Companion.getInstance().isDfuConnectionParameterLatencyEnabled());
        getDfuConfig().setLatencyTimeout(SettingsHelper.Companion.getInstance().getDfuConnectionParameterLatencyTimeout());
        getDfuConfig().setHandoverTimeout(SettingsHelper.Companion.getInstance().getDfuHandoverTimeout());
        getDfuConfig().setFileLocation(0);
        getDfuConfig().setFileSuffix(SettingsHelper.Companion.getInstance().getFileSuffix());

        // Each action is added or removed on every run, so an action left in the config by an
        // earlier run does not carry over.
        if (SettingsHelper.Companion.getInstance().isDfuErrorActionDisconnectEnabled()) {
            getDfuConfig().addErrorAction(1);
        } else {
            getDfuConfig().removeErrorAction(1);
        }

        if (SettingsHelper.Companion.getInstance().isDfuErrorActionRefreshDeviceEnabled()) {
            getDfuConfig().addErrorAction(2);
        } else {
            getDfuConfig().removeErrorAction(2);
        }

        // The global GATT flag is kept in step with the same setting that onResume applies.
        if (SettingsHelper.Companion.getInstance().isDfuErrorActionCloseGattEnabled()) {
            getDfuConfig().addErrorAction(4);
            GlobalGatt.CLOSE_GATT_ENABLED = true;
        } else {
            getDfuConfig().removeErrorAction(4);
            GlobalGatt.CLOSE_GATT_ENABLED = false;
        }

        if (SettingsHelper.Companion.getInstance().isDfuCompleteActionRemoveBondEnabled()) {
            getDfuConfig().addCompleteAction(1);
        } else {
            getDfuConfig().removeCompleteAction(1);
        }

        // A level of zero or less means automatic: the recommended level for the device's chip
        // type, or 16 without device info. Example: setting 0 with no mOtaDeviceInfo gives 16;
        // setting 8 is used as is.
        int bufferCheckLevel = SettingsHelper.Companion.getInstance().getDfuBufferCheckLevel();
        if (bufferCheckLevel <= 0) {
            if (mOtaDeviceInfo != null) {
                getDfuConfig().setBufferCheckLevel(DfuUtils.getRecommendBuffercheckLevel(mOtaDeviceInfo.icType));
            } else {
                getDfuConfig().setBufferCheckLevel(16);
            }
        } else {
            getDfuConfig().setBufferCheckLevel(bufferCheckLevel);
        }

        // A positive speed for the chosen level turns speed control on with that speed. Zero or
        // less turns it off and stores 0.
        int controlSpeed = DfuUtils.getControlSpeed(SettingsHelper.Companion.getInstance().getDfuSpeedControlLevel());

        if (controlSpeed > 0) {
            getDfuConfig().setSpeedControlEnabled(true);
            getDfuConfig().setControlSpeed(controlSpeed);
        } else {
            getDfuConfig().setSpeedControlEnabled(false);
            getDfuConfig().setControlSpeed(0);
        }

        // Progress then arrives in onProcessStateChanged, which moves to STATE_SEND_SUCCESS or
        // STATE_OTA_SUCCESS. Failures arrive in onError.
        getDfuHelper().startOtaProcedure(getDfuConfig());
    }

    @Override
    public void onPendingActiveImage() {
        // Asks whether to activate the newly written image. The dialog cannot be cancelled, so one
        // of the two buttons must be chosen. Either choice calls activeImage on a new thread, off
        // the UI thread.
        new AlertDialog.Builder(this)
                .setMessage("rtk_dfu_toast_active_image")
                .setPositiveButton("rtkbt_ota_yes",
                        (dialog, which) -> {
                            new Thread(() -> getDfuHelper().activeImage(true)).start();
                            dialog.dismiss();
                        })
                .setNegativeButton("rtkbt_ota_no",
                        (dialog, which) -> {
                            new Thread(() -> getDfuHelper().activeImage(false)).start();
                            dialog.dismiss();
                        })
                .setCancelable(false)
                .show();
    }

    private BaseDfuAdapter.DfuHelperCallback mDfuHelperCallback = new BaseDfuAdapter.DfuHelperCallback() {
        @Override
        public void onError(int errCode, int extErrCode) {
            // Device info is dropped only for an error during the transfer. Every error ends the
            // attempt as STATE_UPGRADE_ERROR, which resets the screen through cancelOTA.
            if (mState == STATE_OTA_START) {
                mOtaDeviceInfo = null;
            }
            String errString = DfuHelperImpl.parseError(getApplicationContext(), errCode, extErrCode);
            printLog(errString);
            notifySendMessage(STATE_UPGRADE_ERROR);
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            printLog("onProgressChanged->" + progressInfo.toString());
        }

        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            if (state == 1024) {   //设备已连接
                // Device info is taken only during the initial connect. In other states the event
                // leads to STATE_CONNECTED only if info is still held. A connect that yields no
                // info leaves the screen waiting until the timeout.
                if (mState == STATE_SCAN_CONNECTING) {
                    mOtaDeviceInfo = getDfuHelper().getOtaDeviceInfo();  //获取到连接成功的设备信息
                }
                if (null != mOtaDeviceInfo) {   //连接成功
                    notifySendMessage(STATE_CONNECTED);
                }
            } else if ((state == 2049 || state == 2050)) {   //连接断开
                // Disconnects are ignored while in STATE_OTA_START, STATE_SEND_SUCCESS and
                // STATE_OTA_SUCCESS. In every other state, including scanning and downloading,
                // they clear the device info and end the attempt as a connection failure.
                if (mState != STATE_OTA_START && mState != STATE_SEND_SUCCESS
                        && mState != STATE_OTA_SUCCESS) {   //状态不等于升级中
                    mOtaDeviceInfo = null;
                    notifySendMessage(STATE_CONNECTION_ERROR);  //提示连接失败
                }
            }
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughput) {
            super.onProcessStateChanged(state, throughput);
            String otaProcessState = getString(DfuHelperImpl.getProgressStateResId(state));
            printLog("state-->" + state + "-->" + otaProcessState);
            // On success the device info and image are cleared, and the new version is recorded
            // before the screen shows completion.
            if (state == 258) {   //升级成功
                mOtaDeviceInfo = null;
                mBinInfo = null;
                sendVersion();
                notifySendMessage(STATE_OTA_SUCCESS);
            } else if (state == 524) {  //升级包发送成功
                notifySendMessage(STATE_SEND_SUCCESS);
            }
        }
    };
}
