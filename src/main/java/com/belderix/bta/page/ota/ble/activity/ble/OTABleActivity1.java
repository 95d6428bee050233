/*
 * Runs a firmware upgrade screen for the device named by the iotId intent extra, and picks one of
 * two routes. When the product type is 2 (isLower), it sends a mesh message, scans over BLE for
 * the device whose address comes from its stored uuid, and connects through the DFU helper. It
 * then downloads and validates the firmware file and runs the DFU procedure. Otherwise it hands
 * the upgrade to OTAManager. Each step sends a code to one Handler, which updates the step icons,
 * the button and the dialogs, while mState keeps the latest code and gates cancel, disconnect and
 * error handling; a two-minute timeout turns a stalled connect into a connection error.
 */
package com.belderix.bta.page.ota.ble.activity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import qk.sdk.mesh.meshsdk.MeshHelper;
import qk.sdk.mesh.meshsdk.bean.CallbackMsg;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
import qk.sdk.mesh.meshsdk.util.LogUtil;

/**
 * Uses members it does not declare, such as getDfuHelper, getDfuConfig, mBinInfo, printLog,
 * sendMessage and tintThemeColor, which it inherits; the same helper and config objects are used
 * from connect through to the end of the procedure.
 */
public class OTABleActivity1 extends BaseDfuActivity implements IOtaListener {
    public static final String TAG = "OTABleActivity1";


    /**
     * Target address as 12 hex digits with no colons, built in initView. Scan results match when
     * their address, with colons removed, equals it ignoring case. It stays null when no uuid is
     * stored, and equalsIgnoreCase(null) is false, so then no scan result can match.
     */
    private String mac;
    /**
     * Mesh uuid looked up from the iotId; it is the target of the mesh message and the source of
     * mac.
     */
    private String uuid;
    private TextView tvDeviceName;

    private ScannerPresenter mScannerPresenter;
    private BluetoothAdapter mBtAdapter;
    /**
     * Device picked by a scan match; startOtaProcess reads its address and ends the attempt with
     * STATE_UPGRADE_ERROR while it is still null.
     */
    private BluetoothDevice mSelectedDevice;
    /**
     * 1000 × 60 × 2 = 120000 ms, the delay before delayedRunnable reports STATE_CONNECTION_ERROR
     * unless STATE_CONNECTED, STATE_CANCEL or onDestroy removes it first.
     */
    private static final int CONNECT_TIME_OUT = 1000 * 60 * 2;
    /**
     * Read from the DFU helper after a scan-connect. It feeds image loading, the protocol type and
     * the buffer check level, and it is cleared on an early disconnect, on an error after
     * STATE_OTA_START and on success.
     */
    private OtaDeviceInfo mOtaDeviceInfo;
    /**
     * The STATE_ codes are both mState values and Handler message codes, so they must stay
     * distinct from each other and from 69634, 69635 and 69636, which the handler also switches
     * on.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_CONNECTED = 19;
    private static final int STATE_DOWNLOADED = 20;
    private static final int STATE_SEND_SUCCESS = 21;
    private static final int STATE_SCAN_CONNECTING = 18;
    private static final int STATE_CONNECTION_ERROR = 22;

    private View layoutUpgradeProgress;
    private TextView tvUpgradeDes;
    private ImageView ivConnDevice, ivDownload, ivSendFile, ivUpgrading, ivUpgraded;
    private Animation animation;
    /**
     * Built once in isUpdating and reused, so removeCallbacks always gets the same instance that
     * postDelayed queued.
     */
    private Runnable delayedRunnable;
    /**
     * Filled by the version query result (case 69635); gives md5, version and URL to the download
     * and the version reported on success.
     */
    private OTADeviceDetailInfo otaFirmwareDTO;
    /**
     * The handler has no case for this code, so its only effect is through mState: disconnects are
     * then ignored, and onError clears the device info.
     */
    private static final int STATE_OTA_START = 1024;
    private static final int STATE_OTA_SUCCESS = 23;
    /**
     * Set by notifySendMessage to every code it sends, and set directly by the handler for 69634,
     * 69636 and the reset in STATE_CANCEL.
     */
    private int mState = STATE_INIT;
    private MxAlertDialog mxAlertDialog;
    private TextView tvNext;
    /**
     * Kept so that initLoadParams can find the downloaded firmware file after the download
     * callback.
     */
    private OtaDownloader otaDownloader;
    private String iotId;
    //自己服务器OTA升级标记
    private boolean isOwnServerOtaUpgrade = false;
    private  static final int STATE_CANCEL = 24;
    private static final int STATE_UPGRADE_ERROR = 25;
    private boolean isAllowCancelUpgrade;//提示升级后，当前是否允许取消升级，true代表可以，false代表不允许
    private boolean isLower;//产品类型为2时为true，走蓝牙扫描连接升级
    /**
     * Used instead of otaFirmwareDTO for every firmware field whenever isOwnServerOtaUpgrade is
     * true.
     */
    private OTANewVersion mOTANewVersion;
    /**
     * Each of these dialogs is built on first use and then reused; show is skipped while it is
     * already visible, so repeated triggers never stack copies.
     */
    private MxAlertDialog cancelUpgradeDialog;
    private MxAlertDialog connectionFailDialog;
    private MxAlertDialog upgradeFailDialog;

    /**
     * The DFU helper gets its callback before initialize creates the scanner. initView must run
     * before queryData, because queryData needs the iotId that initView reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_ble_activity1);
        getDfuHelper().initialize(mDfuHelperCallback);
        initAppBar();

        initialize();
        initView();
        queryData();

    }

    private void initView() {
        tvDeviceName = findViewById(R.id.tv_device_name);
        iotId = getIntent().getStringExtra("iotId");
        // Gets the uuid for this iotId from preferences. It may be empty, and then mac is not set.
        uuid = MXPreference.INSTANCE.getUUIDByIotId(iotId);
        isOwnServerOtaUpgrade = false;
        Log.d(TAG, "initView: uuid = " + uuid);
        Log.d(TAG, "initView: iotId = " + iotId);

        // Example: with dashes removed, characters 14 to 25 form 12 hex digits. If they were
        // "a1b2c3d4e5f6", the loop below yields "f6e5d4c3b2a1". The uuid must have at least 26
        // characters once dashes are gone, or substring throws.
        if (!TextUtils.isEmpty(uuid)) {
            String substring = uuid
                    .replaceAll("-", "")
                    .substring(14, 26);
            StringBuilder sb = new StringBuilder();
            // The regex adds a colon after each pair, giving "a1:b2:c3:d4:e5:f6:". split drops the
            // trailing empty item, so there are six parts.
            String mac = substring.replaceAll("(.{2})", "$1:");
            String[] macArray = mac.split(":");
            // the MAC bytes are stored in reverse order inside the uuid
            for (int i = macArray.length - 1; i >= 0; i--) {
                sb.append(macArray[i]);
            }
            this.mac = sb.toString();
            Log.d(TAG, "initView: mac = " + this.mac);
        }
        String deviceImg = getIntent().getStringExtra("deviceImg");
        MxUINavigationBar nav = findViewById(R.id.nav);
        setNavigationBack(nav);
        String deviceName = getIntent().getStringExtra("deviceName");
        String productKey = getIntent().getStringExtra("productKey");
        MxProduct mxProduct = ProductConfig.getMxProductByProductKey(productKey);
        LogUtil.d(TAG, "initView: mxProduct = " + mxProduct);
        // When the product key has no known product, isLower stays false and the upgrade takes the
        // OTAManager route.
        if (mxProduct != null) {
            isLower = mxProduct.getProduct_type() == 2;
        }
        LogUtil.d(TAG, "initView: isLower = " + isLower);

        tvUpgradeDes = findViewById(R.id.tv_upgrade_describe);

        tvNext = findViewById(R.id.next);
        // Firmware data for the active source must be loaded before any action. Then INIT opens
        // the warning dialog, OTA_SUCCESS returns result 200 and closes, and every other state
        // asks whether to cancel.
        tvNext.setOnClickListener(v -> {
            if (isOwnServerOtaUpgrade) {
                if (mOTANewVersion == null) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.ota_ble_mesh_init_fail_reload_page));
                    return;
                }
            } else {
                if (otaFirmwareDTO == null) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.ota_ble_mesh_init_fail_reload_page));
                    return;
                }
            }
            if (mState == STATE_INIT) {
                upgradeTipsDialog();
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

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ilop_restart_rotate);
    }

    /**
     * Stops the presenter scan, then sends STATE_CANCEL. Its handler case stops the LE scan,
     * resets the UI and sets mState back to STATE_INIT.
     */
    private void cancelOTA() {
        mScannerPresenter.scanDevice(false);
        notifySendMessage(STATE_CANCEL);
    }

    private void cancelUpgradeDialog() {
        // Cancelling is refused until the warning is accepted, and again once STATE_SEND_SUCCESS
        // has cleared the flag.
        if (!isAllowCancelUpgrade) {
            Toast.makeText(this, getString(R.string.page_ota_can_not_cancel), Toast.LENGTH_SHORT).show();
            return;
        }
        if (cancelUpgradeDialog == null) {
            cancelUpgradeDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                    .setMessage(getString(R.string.ota_ble_cancel_tips))
                    .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                        // Checked again because the file transfer may start while the dialog is
                        // open, and that clears the flag.
                        if (!isAllowCancelUpgrade) {
                            Toast.makeText(this, getString(R.string.page_ota_can_not_cancel), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The DFU helper is aborted only in STATE_DOWNLOADED; in earlier states
                        // the activity just closes, and its onDestroy stops scans and the timeout.
                        if (mState == STATE_DOWNLOADED) {
                            getDfuHelper().abort();
                        }
                        onBackPressed();
                    }).setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    }).create();
        }
        if (!cancelUpgradeDialog.isShowing()) {
            cancelUpgradeDialog.show();
        }
    }

    private void upgradeTipsDialog() {
        if (mxAlertDialog == null) {
            mxAlertDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_points_for_attention))
                    .setMessage(getString(R.string.ota_ble_tips))
                    .setMessageGravity(Gravity.START)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                        // Accepting the warning is what allows a later cancel. isLower devices
                        // first get the mesh message, and others go straight to startOTA, which
                        // then uses the OTAManager route.
                        isAllowCancelUpgrade = true;
                        if (isLower) {
                            sendOTAMeshMessage();
                        }else {
                            startOTA();
                        }
                    }).setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    }).create();
        }
        if (!mxAlertDialog.isShowing()) {
            mxAlertDialog.show();
        }
    }

    private void sendOTAMeshMessage() {
        // Sends one fixed key/value pair to the device's uuid over the mesh.
        List<Pair<String, String>> lists = new ArrayList<>();
        Pair<String, String> value = new Pair<>("0014", "01000A");
        lists.add(value);
        MeshHelper.INSTANCE.sendTargetDeviceMessage(uuid, "11", lists, new MapCallback() {
            @Override
            public void onError(CallbackMsg callbackMsg) {
                // A mesh failure does not block the upgrade; the BLE route starts anyway.
                super.onError(callbackMsg);
                startOTA();
            }

            @Override
            public void onResult(HashMap<String, Object> data) {
                // Only a result map with a "code" entry moves on to startOTA, and that entry must
                // be an Integer for the cast. Any other result leaves the page waiting.
                if (data.containsKey("code")) {
                    int code = (int) data.get("code");
                    Log.d(TAG, "onResult: code = " + code);
                    data.forEach((s, o) -> {
                        Log.d(TAG, "onResult: key = " + s + ", value = " + o);
                    });
                    startOTA();
                }
            }
        }, true, true);
    }

    private void startOTA() {
        Log.d(TAG, "startOTA:isLower = " + isLower);
        if (isLower) {
            // The mesh scan and connection are stopped before the BLE scan, and the scan starts
            // 500 ms later through the handler. STATE_SCAN_CONNECTING starts the spinner and the
            // two-minute timeout.
            MeshSDK.INSTANCE.stopScan();
            MeshSDK.INSTANCE.disConnect();
            notifySendMessage(STATE_SCAN_CONNECTING);
            handler.postDelayed(this::scanTargetDevice, 500);
        } else {
            startOTAByAli();
        }
    }

    private void startOTAByAli() {
        // A new OTAManager gets the shared handler, so its progress comes back as handler message
        // codes.
        new OTAManager(handler, iotId, "NET_WIFI").startUpgrade();
    }

    private void upgradeFailDialog() {
        if (upgradeFailDialog == null) {
            upgradeFailDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_ble_upgrade_fail))
                    .setMessage(getString(R.string.ota_ble_tips))
                    .setMessageGravity(Gravity.START)
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                    }).create();
        }
        if (!upgradeFailDialog.isShowing()) {
            upgradeFailDialog.show();
        }
    }

    private void connectionFailDialog() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        if (connectionFailDialog == null) {
            connectionFailDialog = new MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.ota_ble_connection_fail))
                    .setMessage(getString(R.string.ota_ble_connection_fail_tips))
                    .setPositiveButton(getString(R.string.ota_dialog_positive), dialog -> {
                        dialog.dismiss();
                    }).setNegativeButton(getString(R.string.ota_dialog_negative), dialog -> {
                        dialog.dismiss();
                    }).create();
        }
        if (!connectionFailDialog.isShowing()) {
            connectionFailDialog.show();
        }
    }

    private void queryData() {
        // Nothing is queried without an iotId; the result comes back to the handler as message
        // 69635.
        if (TextUtils.isEmpty(iotId) || isOwnServerOtaUpgrade) {
            return;
        }
        new OTAManager(handler, iotId, "NET_WIFI").queryOTAStatus();
    }

    private void downloadBin() {
        // Copies md5, version and URL from whichever source isOwnServerOtaUpgrade selects. That
        // source must not be null here, or the copy throws.
        OtaFirmwareQueryApi.Response response = new OtaFirmwareQueryApi.Response();
        if (isOwnServerOtaUpgrade) {
            response.setMd5(mOTANewVersion.getHash());
            response.setVersion(mOTANewVersion.getVersion());
            response.setUrl(mOTANewVersion.getOss_url());
        } else {
            response.setMd5(otaFirmwareDTO.md5);
            response.setVersion(otaFirmwareDTO.version);
            response.setUrl(otaFirmwareDTO.url);
        }
        // Only result 0 moves on to loading the image. A failed download is logged and ends the
        // attempt as an upgrade error.
        this.otaDownloader = new OtaDownloader(response, new OtaDownloader.IDownlodListener() {
            @Override
            public void onResult(int i, String s) {
                if (i == 0) {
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
        otaDownloader.startDownload();

    }

    private void initLoadParams() {
        // Sent first, so the step icons advance even if the image then fails to load.
        notifySendMessage(STATE_DOWNLOADED);
        // mBinInfo is set to null on each STATE_CONNECTED, so every new connection loads the image
        // again; a non-null value is reused as it is.
        if (mBinInfo == null) {
            String absolutePath = otaDownloader.getFirmwarFile().getAbsolutePath();
            // IC, section-size and version checks are switched off at load time;
            // ImageValidateManager.check below then compares the image with the connected device's
            // info.
            LoadParams loadParams = new LoadParams.Builder()
                    .with(this)
                    .setFilePath(absolutePath)
                    .setFileSuffix("bin")
                    .setOtaDeviceInfo(mOtaDeviceInfo)
                    .setIcCheckEnabled(false)
                    .setSectionSizeCheckEnabled(false)
                    .setVersionCheckEnabled(false)
                    .build();
            try {
                mBinInfo = BinFactory.loadImageBinInfo(loadParams);
            } catch (DfuException e) {
                e.printStackTrace();
            }
            if (mBinInfo != null) {
                int result = ImageValidateManager.check(mOtaDeviceInfo, mBinInfo);
                if (result == 0) {
                    // A null stream list passes; only a present but empty list rejects the image.
                    if (mBinInfo.supportBinInputStreams != null && mBinInfo.supportBinInputStreams.size() <= 0) {
                        mBinInfo = null;
                        printLog("rtk_dfu_no_available_upload_file");
                    } else {
                        getDfuConfig().setFilePath(absolutePath);
                        printLog("upload file name->" + mBinInfo.fileName);
                    }
                } else {
                    mBinInfo = null;
                    // Image file error
                    printLog(DfuHelperImpl.parseImageValidateError(this, result));
                }
            } else {
                // Image file error
                printLog("load failed");
            }
        } else {
            printLog("load file->" + mBinInfo.fileName);
        }
        // Any load or validation failure has left mBinInfo null, and it ends the attempt as an
        // upgrade error.
        if (mBinInfo == null) {
            notifySendMessage(STATE_UPGRADE_ERROR);
            return;
        }
        // The work mode and file indicator are set only after a successful load, just before the
        // procedure starts.
        getDfuConfig().setOtaWorkMode(16);
        getDfuConfig().setFileIndicator(-1);
        startOtaProcess();

    }

    /**
     * Shows the in-progress UI and prepares the timeout runnable. Callers queue it with
     * CONNECT_TIME_OUT right after.
     */
    private void isUpdating() {
        tvUpgradeDes.setVisibility(View.GONE);
        tvNext.setText("升级中…");
        tvNext.setEnabled(false);
        ivConnDevice.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
        ivConnDevice.startAnimation(animation);
        if (delayedRunnable == null) {
            delayedRunnable = () -> notifySendMessage(STATE_CONNECTION_ERROR);
        }
    }

    /**
     * Created on the thread that builds the activity, so it runs there. Every step change goes
     * through it, one message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After finish starts, messages are passed on without touching views or dialogs.
            if (isFinishing()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {

                case 69635://获取到版本号
                    // Chooses between the version query result and mOTANewVersion, according to
                    // isOwnServerOtaUpgrade.
                    if (!isOwnServerOtaUpgrade) {
                        OTADeviceInfo bean = (OTADeviceInfo) msg.obj;
                        otaFirmwareDTO = bean.otaFirmwareDTO;
                        // If an upgrade is already running, the page shows progress and arms the
                        // timeout instead of offering the version.
                        if (bean.otaUpgradeDTO.isUpdating()) {
                            isUpdating();
                            postDelayed(delayedRunnable, CONNECT_TIME_OUT);
                        } else {
                            // No offered firmware, or equal current and target versions, mean there is nothing to install,
                            // and the page goes straight to the finished state.
                            if (otaFirmwareDTO == null || otaFirmwareDTO.currentVersion.equals(otaFirmwareDTO.version)) {
                                tvUpgradeDes.setText(R.string.ota_no_version);
                                notifySendMessage(STATE_OTA_SUCCESS);
                            } else {
                                // Example: current "1.0" and offered "1.1" differ, so the new
                                // version and its description are shown and the button stays in
                                // INIT, which offers the warning dialog.
                                tvDeviceName.setText(otaFirmwareDTO.versionImpl());
                                tvUpgradeDes.setText(otaFirmwareDTO.desc);
                            }
                        }
                    } else {
                        // Same check as above, for the mOTANewVersion source.
                        if (mOTANewVersion.isUpgrading()) {
                            isUpdating();
                            postDelayed(delayedRunnable, CONNECT_TIME_OUT);
                        } else {
                            tvDeviceName.setText(mOTANewVersion.versionImpl());
                            tvUpgradeDes.setText(mOTANewVersion.getRemark());
                        }
                    }

                    break;
                case STATE_SCAN_CONNECTING:
                    isUpdating();
                    postDelayed(delayedRunnable, CONNECT_TIME_OUT);
                    break;
                case 69634://开始请求升级
                    // Unlike the STATE_ cases, 69634 and 69636 set mState directly and leave the
                    // step icons as they are.
                    mState = STATE_SEND_SUCCESS;
                    tvNext.setText("升级中…");
                    tvNext.setEnabled(false);
                    break;
                case 69636://升级完成
                    mState = STATE_OTA_SUCCESS;
                    tvNext.setText(R.string.report_finish);
                    tvNext.setEnabled(true);
                    break;
                // The timeout is removed only here, once the connection reaches the device. The
                // download then starts with a spinner on its step.
                case STATE_CONNECTED:
                    mBinInfo = null;
                    if (delayedRunnable != null) {
                        removeCallbacks(delayedRunnable);
                    }
                    ivConnDevice.clearAnimation();
                    ivConnDevice.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivDownload.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivDownload.startAnimation(animation);
                    downloadBin();

                    break;
                case STATE_DOWNLOADED:
                    // Each step case stops the previous spinner, marks it done and starts the next
                    // one.
                    ivDownload.clearAnimation();
                    ivDownload.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivSendFile.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivSendFile.startAnimation(animation);
                    break;
                case STATE_SEND_SUCCESS:
                    // From here a cancel is refused, both at the button and inside an open cancel
                    // dialog.
                    isAllowCancelUpgrade = false;
                    ivSendFile.clearAnimation();
                    ivSendFile.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivUpgrading
                            .setImageDrawable(tintThemeColor(R.drawable.ilop_ota_loading));
                    ivUpgrading.startAnimation(animation);
                    break;
                case STATE_OTA_SUCCESS:
                    // Turns the button into a finish button; tapping it then returns result 200
                    // and closes.
                    tvNext.setText(R.string.report_finish);
                    tvNext.setEnabled(true);
                    ivUpgrading.clearAnimation();
                    ivUpgrading.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    ivUpgraded.setImageDrawable(tintThemeColor(R.drawable.ilop_ota_success));
                    closeAnimation();
                    break;
                case STATE_CANCEL:
                    // Stops both scanners, resets the button to its next-step label, hides the
                    // progress layout and clears the icons. With mState back to STATE_INIT, the
                    // next tap shows the warning again.
                    mScannerPresenter.scanDevice(false);
                    stopLeScan();
                    tvNext.setText(R.string.report_finish);
                    tvNext.setText(R.string.ali_sdk_openaccount_text_next_step);
                    tvNext.setEnabled(true);
                    tvUpgradeDes.setVisibility(View.INVISIBLE);
                    layoutUpgradeProgress.setVisibility(View.GONE);
                    closeAnimation();
                    ivConnDevice.setImageBitmap(null);
                    ivDownload.setImageBitmap(null);
                    ivSendFile.setImageBitmap(null);
                    ivUpgrading.setImageBitmap(null);
                    mBinInfo = null;
                    mState = STATE_INIT;
                    if (delayedRunnable != null) {
                        removeCallbacks(delayedRunnable);
                    }
                    break;
                case STATE_CONNECTION_ERROR:
                    // cancelOTA resets the page first, so the failure dialog appears over the
                    // initial state.
                    cancelOTA();
                    connectionFailDialog();
                    break;
                case STATE_UPGRADE_ERROR:
                    // Same reset as for a connection error, followed by the upgrade failure
                    // dialog.
                    cancelOTA();
                    upgradeFailDialog();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    private void closeAnimation() {
        // The check matters after onDestroy, which sets animation to null after its own call here.
        if (animation != null) {
            ivConnDevice.clearAnimation();
            ivDownload.clearAnimation();
            ivSendFile.clearAnimation();
            ivUpgrading.clearAnimation();
        }
    }

    /**
     * mState changes at once on the calling thread; the UI changes only when the handler runs the
     * message.
     */
    private void notifySendMessage(int what) {
        mState = what;
        sendMessage(handler, what);
    }

    private void sendVersion() {
        // Saves the new version locally, updates OTAUpdateHelper and reports it to the server. The
        // version comes from the same source that the download used.
        if (isOwnServerOtaUpgrade) {
            SpUtil.putString(this, "ota.new.version", mOTANewVersion.getVersion());
            OTAUpdateHelper.INSTANCE.updateOTAVersion(this, iotId, mOTANewVersion.getVersion());
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("version", mOTANewVersion.getVersion());
            // No callback is passed, so the result of the report is not checked.
            BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", params, null);
        } else {
            SpUtil.putString(this, "ota.new.version", otaFirmwareDTO.version);
            OTAUpdateHelper.INSTANCE.updateOTAVersion(this, iotId, otaFirmwareDTO.version);
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("version", otaFirmwareDTO.version);
            BaseApiClient.send("/thing/ota/version/reportByUser", "1.0.2", params, null);
        }
    }

    private Disposable scanSubscription;
    /**
     * Unlike mScannerCallback, this callback does not check mState. Any matching result connects,
     * and connectRemoteDevice stops both scans.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            if (result.getDevice() == null || result.getDevice().getAddress() == null) {
                return;
            }
            String scannedAddress = result.getDevice().getAddress();
            Log.d(TAG, "mScanCallback: scannedAddress = " + scannedAddress + ", targetMac = " + mac);
            if (scannedAddress.replace(":", "").equalsIgnoreCase(mac)) {
                BluetoothDevice device = result.getDevice();
                printLog("已发现设备---->" + device.toString());
                mSelectedDevice = device;
                connectRemoteDevice(device, false);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Scanning stops while the page is not in front; the LE scan from scanTargetDevice is stopped
     * only in onDestroy and cancel handling.
     */
    @Override
    public void onPause() {
        if (mScannerPresenter != null) {
            mScannerPresenter.scanDevice(false);
        }
        super.onPause();
        if (null != scanSubscription) {
            scanSubscription.dispose();
        }
    }

    /**
     * Keeps GlobalGatt.CLOSE_GATT_ENABLED the same as the current setting each time the page
     * returns; startOtaProcess sets it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SettingsHelper.Companion.getInstance().isDfuErrorActionCloseGattEnabled()) {
            GlobalGatt.CLOSE_GATT_ENABLED = true;
        } else {
            GlobalGatt.CLOSE_GATT_ENABLED = false;
        }
    }

    @Override
    public void onDestroy() {
        // Posted before teardown, so other listeners hear of the close on every exit, after
        // success or failure alike.
        EventBus.getDefault().post(new BleOTAEventMessage());
        if (mScannerPresenter != null) {
            mScannerPresenter.onDestroy();
        }
        stopLeScan();
        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        closeAnimation();
        // Cancelled and set to null after closeAnimation, whose null check then stops later calls
        // from touching it.
        animation.cancel();
        animation = null;
        super.onDestroy();
    }

    /**
     * With no Bluetooth adapter it returns early and mScannerPresenter stays null.
     */
    @Override
    public void initialize() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            printLog("Bluetooth Not Suppoerted !!!");
            return;
        }
        printLog("initialize");
        // The scan period is 60000 ms, and devices without a name are not reported.
        ScannerParams params = new ScannerParams(17);
        params.setScanPeriod(60000);
        params.setNameNullable(false);
        mScannerPresenter = new ScannerPresenter(OTABleActivity1.this,
                params, mScannerCallback);
        // If Bluetooth is not supported, it shows a message and finishes the activity.
        if (!mScannerPresenter.isBluetoothSupported()) {
            printLog("This device do not support Bluetooth");
            new AlertDialog.Builder(this)
                    .setMessage("This device do not support Bluetooth")
                    .create().show();
            finish();
        }
        mScannerPresenter.init();
    }

    /**
     * Reads the adapter again if initialize found none, then starts a platform LE scan reported to
     * mScanCallback.
     */
    public void scanTargetDevice() {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        mBtAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }

    private void stopLeScan() {
        if (mBtAdapter != null && mBtAdapter.getBluetoothLeScanner() != null) {
            mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    private ScannerCallback mScannerCallback = new ScannerCallback() {

        // Matches only while mState is STATE_SCAN_CONNECTING, so devices seen at other times never
        // start a connection.
        @Override
        public void onNewDevice(ExtendedBluetoothDevice device) {
            super.onNewDevice(device);
            Log.d(TAG, "onNewDevice: device = " + device);
            if (device == null) {
                return;
            }
            BluetoothDevice device1 = device.getDevice();
            String macAddress = device1.getAddress();
            printLog("onNewDevice---->" + macAddress);
            LogUtil.d(TAG, "onNewDevice----> mState = " + mState + ", mac = " + mac + ", macAddress = " + macAddress);
            if (macAddress != null && macAddress.replaceAll(":", "").equalsIgnoreCase(mac) && mState == STATE_SCAN_CONNECTING) {
                mScannerPresenter.scanDevice(false);
                printLog("已发现设备---->" + device1.toString());
                mSelectedDevice = device1;
                connectRemoteDevice(device1, false);
            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
            printLog("onScanStateChanged->" + state);
        }
    };

    /**
     * Both scanners stop before connecting, so further results for the same device do not start a
     * second connect. The outcome arrives through mDfuHelperCallback.onStateChanged.
     */
    @Override
    public void connectRemoteDevice(BluetoothDevice device, boolean bOnly) {
        mScannerPresenter.scanDevice(false);
        if (mBtAdapter != null) {
            mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
        boolean isHid = false;
        // The HID check runs only when its setting is on; otherwise the device is treated as not
        // HID.
        if (SettingsHelper.Companion.getInstance().isDfuHidDeviceEnabled()) {
            isHid = BluetoothInputDeviceManager.isHidDevice(device);
        }
        printLog("isHid:" + isHid);
        ConnectParams.Builder builder = new ConnectParams.Builder()
                .address(device.getAddress())
                .hid(isHid)
                .reconnectTimes(SettingsHelper.Companion.getInstance()
                        .getDfuMaxReconnectTimes())
                .localName(getDfuConfig().getLocalName());
        String serviceUuid = SettingsHelper.Companion.getInstance().getOtaServiceUUID();
        // A custom OTA service UUID is used only when one is set; a malformed value makes
        // UUID.fromString throw.
        if (!TextUtils.isEmpty(serviceUuid)) {
            builder.otaServiceUuid(UUID.fromString(serviceUuid));
        }
        getDfuHelper().connectDevice(
                builder.build()
        );
    }

    /**
     * Configures the DFU settings for the selected device and starts the OTA procedure.
     */
    @Override
    public void startOtaProcess() {
        // Needs a device from a scan match. STATE_OTA_START is set before the procedure starts, so
        // a disconnect from then on no longer counts as a connection error.
        if (mSelectedDevice == null) {
            notifySendMessage(STATE_UPGRADE_ERROR);
            return;
        }
        mScannerPresenter.scanDevice(false);
        notifySendMessage(STATE_OTA_START);
        getDfuConfig().setAddress(mSelectedDevice.getAddress());
        // The protocol type comes from the connected device's info, or 0 if there is none.
        if (mOtaDeviceInfo != null) {
            getDfuConfig().setProtocolType(mOtaDeviceInfo.getProtocolType());
        } else {
            getDfuConfig().setProtocolType(0);
        }

        // advance settings
        String uuid = SettingsHelper.Companion.getInstance().getOtaServiceUUID();
        if (!TextUtils.isEmpty(uuid)) {
            getDfuConfig().setOtaServiceUuid(uuid);
        }
        // The key is stored as a hex string and turned into bytes; with no key set, no secret is
        // given.
        String aesKey = SettingsHelper.Companion.getInstance().getDfuAesKey();
        if (!TextUtils.isEmpty(aesKey)) {
            getDfuConfig().setSecretKey(DataConverter.hex2Bytes(aesKey));
        }
        getDfuConfig().setBreakpointResumeEnabled(
                SettingsHelper.Companion.getInstance().isDfuBreakpointResumeEnabled());
        getDfuConfig().setAutomaticActiveEnabled(
                SettingsHelper.Companion.getInstance().isDfuAutomaticActiveEnabled());
        getDfuConfig().setBatteryCheckEnabled(
                SettingsHelper.Companion.getInstance().isDfuBatteryCheckEnabled());
        getDfuConfig().setLowBatteryThreshold(
                SettingsHelper.Companion.getInstance().getDfuLowBatteryThreshold());
        getDfuConfig().setBatteryLevelFormat(
                SettingsHelper.Companion.getInstance().getDfuBatteryLevelFormat());

        getDfuConfig().setVersionCheckEnabled(
                SettingsHelper.Companion.getInstance().isDfuVersionCheckEnabled());
        getDfuConfig().setIcCheckEnabled(
                SettingsHelper.Companion.getInstance().isDfuChipTypeCheckEnabled());
        getDfuConfig().setSectionSizeCheckEnabled(
                SettingsHelper.Companion.getInstance().isDfuImageSectionSizeCheckEnabled());
        getDfuConfig().setThroughputEnabled(
                SettingsHelper.Companion.getInstance().isDfuThroughputEnabled());
        getDfuConfig().setMtuUpdateEnabled(
                SettingsHelper.Companion.getInstance().isDfuMtuUpdateEnabled());
        getDfuConfig().setWaitActiveCmdAckEnabled(
                SettingsHelper.Companion.getInstance().isDfuActiveAndResetAckEnabled());
        getDfuConfig().setConParamUpdateLatencyEnabled(
                SettingsHelper.Companion.getInstance().isDfuConnectionParameterLatencyEnabled());
        getDfuConfig().setLatencyTimeout(
                SettingsHelper.Companion.getInstance().getDfuConnectionParameterLatencyTimeout());
        getDfuConfig().setHandoverTimeout(
                SettingsHelper.Companion.getInstance().getDfuHandoverTimeout());
        getDfuConfig().setFileLocation(0);
        getDfuConfig().setFileSuffix(
                SettingsHelper.Companion.getInstance().getFileSuffix());

        // Each error action is added or removed to match its setting, so the config follows the
        // current settings, not earlier attempts.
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

        if (SettingsHelper.Companion.getInstance().isDfuErrorActionCloseGattEnabled()) {
            getDfuConfig().addErrorAction(4);
            GlobalGatt.CLOSE_GATT_ENABLED = true;
        } else {
            getDfuConfig().removeErrorAction(4);
            GlobalGatt.CLOSE_GATT_ENABLED = false;
        }

        // Complete action 1 follows its setting in the same add-or-remove way.
        if (SettingsHelper.Companion.getInstance().isDfuCompleteActionRemoveBondEnabled()) {
            getDfuConfig().addCompleteAction(1);
        } else {
            getDfuConfig().removeCompleteAction(1);
        }

        // A setting of 0 or below means automatic: the level recommended for the device's icType,
        // or 16 without device info. Any positive value is used as it is.
        int bufferCheckLevel = SettingsHelper.Companion.getInstance().getDfuBufferCheckLevel();
        if (bufferCheckLevel <= 0) {
            if (mOtaDeviceInfo != null) {
                getDfuConfig().setBufferCheckLevel(
                        DfuUtils.getRecommendBuffercheckLevel(mOtaDeviceInfo.icType));
            } else {
                getDfuConfig().setBufferCheckLevel(16);
            }
        } else {
            getDfuConfig().setBufferCheckLevel(bufferCheckLevel);
        }

        // The setting is converted by DfuUtils.getControlSpeed. A result above 0 turns speed
        // control on at that speed, and 0 or less turns it off with speed 0.
        int controlSpeed = SettingsHelper.Companion.getInstance().getDfuSpeedControlLevel();
        controlSpeed = DfuUtils.getControlSpeed(controlSpeed);
        if (controlSpeed > 0) {
            getDfuConfig().setSpeedControlEnabled(true);
            getDfuConfig().setControlSpeed(controlSpeed);
        } else {
            getDfuConfig().setSpeedControlEnabled(false);
            getDfuConfig().setControlSpeed(0);
        }
        getDfuHelper().startOtaProcedure(getDfuConfig());
    }

    @Override
    public void onPendingActiveImage() {
        // Each choice calls activeImage on a new thread, true for yes and false for no, so the
        // call never blocks the dialog's thread.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(() -> getDfuHelper().activeImage(true)).start();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(() -> getDfuHelper().activeImage(false)).start();
                dialog.dismiss();
            }
        };
        // setCancelable(false) makes the user pick yes or no before the dialog closes.
        new AlertDialog.Builder(this)
                .setMessage("rtk_dfu_toast_active_image")
                .setPositiveButton("rtkbt_ota_yes",
                        listener)
                .setNegativeButton("rtkbt_ota_no",
                        cancelListener)
                .setCancelable(false)
                .show();
    }

    /**
     * DFU helper events come in here and become handler codes through notifySendMessage.
     */
    private BaseDfuAdapter.DfuHelperCallback mDfuHelperCallback = new BaseDfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // 1024: device connected; 2049/2050: device disconnecting/disconnected
            if (state == 1024) {
                // Fresh device info is read only during scan-connect. With no info held, the
                // connect event is dropped and the timeout stays armed.
                if (mState == STATE_SCAN_CONNECTING) {
                    mOtaDeviceInfo = getDfuHelper().getOtaDeviceInfo();
                }
                if (mOtaDeviceInfo != null) {
                    notifySendMessage(STATE_CONNECTED);
                }
            } else if (state == 2049
                    || state == 2050) {
                // A disconnect is ignored while mState is STATE_OTA_START, STATE_SEND_SUCCESS or
                // STATE_OTA_SUCCESS. In any other state, it ends the attempt as a connection error.
                if (mState != STATE_OTA_START && mState != STATE_SEND_SUCCESS
                        && mState != STATE_OTA_SUCCESS) {
                    // Clearing the device info means a later connect event cannot send
                    // STATE_CONNECTED unless a new scan-connect reads it again.
                    mOtaDeviceInfo = null;
                    notifySendMessage(STATE_CONNECTION_ERROR);
                }
            }
        }

        // Every helper error ends the attempt as an upgrade error. The device info is cleared only
        // when the error comes after STATE_OTA_START.
        @Override
        public void onError(int errorCode, int subCode) {
            if (mState == STATE_OTA_START) {
                mOtaDeviceInfo = null;
            }
            String errorMsg = DfuHelperImpl.parseError(OTABleActivity1.this.getApplicationContext(),
                    errorCode, subCode);
            printLog(errorMsg);
            notifySendMessage(STATE_UPGRADE_ERROR);
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughput) {
            super.onProcessStateChanged(state, throughput);
            String stage = getString(DfuHelperImpl.getProgressStateResId(state));
            printLog("state-->" + state + "-->" + stage);
            // 258: OTA finished successfully; 524: image transfer started
            if (state == 258) {
                // Device and image info are cleared, and the version is reported before the
                // success message, so the next attempt starts clean.
                mOtaDeviceInfo = null;
                mBinInfo = null;
                sendVersion();
                notifySendMessage(STATE_OTA_SUCCESS);
            } else if (state == 524) {
                // Image transfer has begun; STATE_SEND_SUCCESS turns off cancelling from this
                // point.
                notifySendMessage(STATE_SEND_SUCCESS);
            }

        }

        // Progress is only logged; the page has no percentage display.
        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            printLog("onProgressChanged->" + progressInfo.toString());

        }
    };
}
