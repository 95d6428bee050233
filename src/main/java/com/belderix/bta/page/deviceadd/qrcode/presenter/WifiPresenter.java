/*
 * Drives Wi-Fi device provisioning for the add-device flow. The user's SSID and password are
 * collected first, a device description and link type are handed to the AddDeviceBiz singleton,
 * and then either AddDeviceBiz's listener path or, for gateway devices, the GatewayLinkManager
 * path with a LiveData observer reports progress. Both paths update the progress screen, record
 * error codes, and on success stop provisioning and bind the device. A handler message enforces an
 * overall timeout. The nested subclasses change the timeout, the first screen or the fallback
 * taken when the user tries another method.
 */
package com.belderix.bta.page.deviceadd.qrcode.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.DeviceServiceType;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseCallback;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.alink.business.devicecenter.api.diagnose.ProvisionDiagnose;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.GuideFragment;
import com.belderix.bta.page.deviceadd.qrcode.GuideHotSpotFragment;
import com.belderix.bta.page.deviceadd.qrcode.HelpFragment;
import com.belderix.bta.page.deviceadd.qrcode.InputSsidPasswordFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProgressFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.QrCodeFragment;
import com.belderix.bta.page.deviceadd.qrcode.batch.add.BatchSeachListener;
import com.belderix.bta.page.deviceadd.qrcode.batch.add.BatchSeachTask;
import com.belderix.bta.page.deviceadd.qrcode.link.GatewayLinkByILop;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.lib_link.GatewayLinkManager;

import java.util.List;
import java.util.Map;

public class WifiPresenter extends AbsWifiPresenter {
    protected static final String TAG = "provision-WifiPresenter";

    /**
     * Wi-Fi credentials stored by onSsidPasswordReady. They are passed to toggleProvision, and
     * mSsid is compared against the phone's current SSID after the user returns from Wi-Fi
     * settings.
     */
    private String mSsid;
    private String mPassword;
    /**
     * Kept only so that back presses can be forwarded to it; it stays null until the credentials
     * are ready.
     */
    private GuideFragment mGuideFrag;

    /**
     * Set to true just before Wi-Fi settings are opened from a dialog, and cleared by setDevice
     * and onWIFISettingResult.
     */
    public boolean isGoSettingWiFi = false;
    /**
     * All three Wi-Fi settings dialogs share this field. Each button handler nulls it after
     * dismissing, and onProvisionedResult dismisses any dialog that is still open.
     */
    private MxAlertDialog goSettingLinkAlerDiaglog;

    public WifiPresenter(ProvisionActivity activity,AwssInfo info) {
        super(activity);
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String mSsid) {
        this.mSsid = mSsid;
    }

    @Override
    public void onSsidPasswordReady(String ssid, String password,String jumpType) {
        mSsid = ssid;
        mPassword = password;
        setDevice();
        mGuideFrag = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("JumpType", jumpType);
        mGuideFrag.setArguments(bundle);
        getMActivity().addFragment(mGuideFrag);
    }

    @Override
    public void onTryAnotherMethod() {
        super.onTryAnotherMethod();
        getMActivity().popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
        getMActivity().tryUseNextPresenter();
    }

    @Override
    public void onShowHelp() {
        getMActivity().addFragment(new HelpFragment());
    }

    @Override
    public void onGuideOk(String jumpType) {
        setJumpType(jumpType);
        if (!TextUtils.isEmpty(getJumpType()) && getJumpType().equals(ERRORDIAGNOSIS)) {
            addProgressFragment(jumpType);
            startErrorDiagnosis();
        } else if(!getMActivity().tryOpenWifi()){
            if("GeneralGateway".equals(getMModel().deviceType)){
                startAddDeviceByWifiAndMesh();
            }else{
                startAddDeviceByWifi();
            }
        }

    }

    @Override
    public void onGuideHotSpotOk() {
        toggleProvision();
    }

    @Override
    public void onBackPressed() {
        // mGuideFrag is null until onSsidPasswordReady has run, so the null check covers back
        // presses on the credentials screen.
        super.onBackPressed();
        if(mGuideFrag!=null){
            mGuideFrag.onBackPressed();
        }
    }

    @Override
    public void start() {
        InputSsidPasswordFragment frag = new InputSsidPasswordFragment();
        getMActivity().addFragment(frag, true)    ;
        getMActivity().tryOpenWifi();
        getMActivity().tryRequestLocationPermission();
        getMActivity().tryEnalbleLocaitonService();
    }

    @Override
    public void onQrcodeNextStep(){
        addProgressFragment(getJumpType());
        stopTimer();
        setMTimeoutS(60);
        ALog.d(TAG, "stop timer and use new timeout to start it [" + getMTimeoutS() + "]s");
    }

    @Override
    public void onRetry() {
        super.onRetry();
        getMModel().token="";
        setDevice();
        // With no provisioned device yet, the user goes back to re-enter credentials. If
        // provisioning already succeeded, only the bind is repeated, using the stored device info.
        if(mProvisionedDeviceInfo == null){
            getMActivity().popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
        }else{
            getMActivity().popBackStackImmediateToEntryWith(ProgressFragment.class.getSimpleName());
            stopTimer();
            bindDevice(mProvisionedDeviceInfo);        }
    }

    @Override
    public void destroy() {
        stopAddDevice();
        super.destroy();
    }

    /**
     * The SDK session is stopped and cleared first, so the new DeviceInfo replaces any earlier
     * one. Order matters here: a non-empty categoryKey wins over a zero-device origin, which wins
     * over BLE config, which wins over a "NET_WIFI" network type. Only after all of these does the
     * current AWSS strategy decide.
     */
    public void setDevice() {
        stopAddDevice();
        DeviceInfo info = new DeviceInfo();
        info.productKey = getMModel().productKey;
        info.id = getMModel().id;
        info.productId = getMModel().productId;

        if (!TextUtils.isEmpty(getMModel().categoryKey)) {
            // This branch is the only one that sets protocolVersion.
            info.protocolVersion = "2.0";
            info.linkType = LinkType.ALI_SOFT_AP.getName();
        } else if("ZERO_DEVICE".equalsIgnoreCase(getMModel().addDeviceFrom)){
            info.linkType = LinkType.ALI_ZERO_AP.getName();
        } else if (getMModel().btConfig()) {
            info.linkType = LinkType.ALI_BLE.getName();
        }else if(getMModel().netType.equals("NET_WIFI")){ //判断是否是wifi网络
            info.linkType = LinkType.ALI_BROADCAST.getName();
        }else{
            // When there is no current AWSS info, ALI_DEFAULT is used. Otherwise the strategy
            // string is mapped, for example "phone ap" becomes ALI_PHONE_AP.
            AwssInfo info1 = SimpleModel.getInstance().getCurrentAwss();
            info.linkType = (info1 != null ? strategy2LinkType(info1.strategy) : LinkType.ALI_DEFAULT).getName();
        }

        ALog.e(TAG,"+-->setDevice deviceInfo:"+info);

        // Both branches store 120 s, so the timeout is 120 s whatever link type was chosen.
        if(info.linkType.equals(LinkType.ALI_PHONE_AP.getName())){
            setMTimeoutS(120);
        }else {
            setMTimeoutS(120);
        }

        isGoSettingWiFi = false;

        AddDeviceBiz.getInstance().setDevice(info);
    }
    /**
     * This sends the stored credentials and the current timeout to the device. It runs when the
     * SDK reports prepare type 1 or gateway state 1, and when the user confirms the hotspot guide.
     */
    public void toggleProvision() {
        ALog.d(TAG, "+-->toggleProvision s:" + mSsid + " timeout:" + getMTimeoutS() + "s");
        AddDeviceBiz.getInstance().toggleProvision(mSsid, mPassword, getMTimeoutS());
        AwssInfo info1 = SimpleModel.getInstance().getCurrentAwss();
        // For the "qrcode config" strategy the QR screen comes first, and onQrcodeNextStep adds
        // the progress screen later. When there is no AWSS info at all, no progress screen is
        // added here.
        if (info1 != null && !"qrcode config".equalsIgnoreCase(info1.strategy)) {
            addProgressFragment(getJumpType());
        }
    }

    /**
     * This variant keeps a one-hour timeout: 1*60*60 = 3600 s.
     */
    public static class QrcodePresenter extends WifiPresenter{
        public QrcodePresenter(ProvisionActivity activity,AwssInfo info) {
            super(activity,info);
            setMTimeoutS(1*60*60);
        }
        @Override
        public void onRetry() {
            super.onRetry();
            setMTimeoutS(1*60*60);
        }
    }

    public static class PhoneAppPresenter extends WifiPresenter{
        public PhoneAppPresenter(ProvisionActivity activity,AwssInfo info) {
            super(activity,info);
        }
    }

    /**
     * The model type is set to -1 before falling back, so later setup does not reuse the BLE
     * configuration type.
     */
    public static class BtConfigPresenter extends WifiPresenter{
        public BtConfigPresenter(ProvisionActivity activity,AwssInfo info) {
            super(activity,info);
        }

        @Override
        public void onTryAnotherMethod() {
            getMModel().type = -1;
            super.onTryAnotherMethod();

        }
    }

    /**
     * A variant for zero-config devices that skips the credentials screen. It always uses the
     * gateway link path, and both retry and fallback return the user to credential entry.
     */
    public static class ZeroConfigPresenter extends WifiPresenter{
        public ZeroConfigPresenter(ProvisionActivity activity,AwssInfo info) {
            super(activity,info);
        }

        @Override
        public void start() {
            getMActivity().addFragment(new GuideFragment(), false);
        }

        @Override
        public void onGuideOk(String jumpType) {
            setJumpType(jumpType);
            if (!TextUtils.isEmpty(getJumpType()) && getJumpType().equals(ERRORDIAGNOSIS)) {
                addProgressFragment(jumpType);
                startErrorDiagnosis();
            }else{
                setDevice();
                addProgressFragment(jumpType);
                startAddDeviceByWifiAndMesh();
            }
        }

        @Override
        public void onRetry() {
            onTryAnotherMethod();
        }

        @Override
        public void onTryAnotherMethod() {
            // Clearing addDeviceFrom stops the next setDevice from choosing ALI_ZERO_AP. The
            // container is replaced rather than popped, because this variant never put the
            // credentials screen on the back stack.
            getMModel().addDeviceFrom = "";
            FragmentManager fragmentManager = getMActivity().getSupportFragmentManager();
            InputSsidPasswordFragment fragment = new InputSsidPasswordFragment();
            fragmentManager.beginTransaction().replace(getMActivity().FragContainerId(), fragment).commit();
            getMActivity().tryUseNextPresenter();
        }
    }

    /**
     * The last DEVICE_SUPPORT_SERVICE status reported by either provisioning path. Its "service"
     * extra decides whether diagnosis and batch discovery are offered, and it stays null until
     * such a status arrives.
     */
    private ProvisionStatus mProvisionStatus;
    /**
     * Set only on a successful provisioned result. onRetry uses it to repeat binding without
     * provisioning again.
     */
    private DeviceInfo mProvisionedDeviceInfo;
    public final String ERRORDIAGNOSIS = "ErrorDiagnosis";
    /**
     * Holds the code from the last diagnosis result, or "" until one arrives.
     */
    private String mDiagnoseResultCode = "";
    private ProvisionDiagnose provisionDiagnose;

    /**
     * Diagnosis runs only when the device advertised GET_ERROR_CODE and the jump type is
     * diagnosis; otherwise the failure is just logged. The device SSID comes from the status
     * extras, falling back to "".
     */
    public void startErrorDiagnosis() {
        if (deviceHasErrorGet() && !TextUtils.isEmpty(getJumpType()) && getJumpType().equals(ERRORDIAGNOSIS)) {

            try {
                addProgressFragment(getJumpType());
                provisionDiagnose = new ProvisionDiagnose(getMActivity());
                DiagnoseParams params = new DiagnoseParams();
                params.deviceSSID = "";
                if (mProvisionStatus.getExtraParams() != null && mProvisionStatus.getExtraParams().get("deviceSSID") != null) {
                    params.deviceSSID = mProvisionStatus.getExtraParams().get("deviceSSID").toString();
                }
                provisionDiagnose.startDiagnose(params, new DiagnoseCallback() {

                    @Override
                    public void onResult(DiagnoseResult diagnoseResult) {
                        ILog.d(TAG, "DiagnoseResult:" + diagnoseResult);
                        stopTimer();
                        provisionDiagnose.stopDiagnose();
                        mDiagnoseResultCode = diagnoseResult.code;
                    }
                });
            } catch (Exception e) {
                // Any exception while building or starting the diagnosis is logged and swallowed,
                // leaving the progress screen up until the timeout.
                ILog.e(TAG, "error:" + e.getMessage());

            }

        } else {
            ILog.e(TAG, "mProvisionStatus: is error,jumpType:" + getJumpType());
        }

    }

    /**
     * Returns true only when the stored status is DEVICE_SUPPORT_SERVICE and its "service" extra
     * list contains GET_ERROR_CODE; null extras or a null list give false.
     */
    private boolean deviceHasErrorGet() {
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus) {
            if (mProvisionStatus.getExtraParams() != null
                    && mProvisionStatus.getExtraParams().get("service") != null) {
                List<DeviceServiceType> mDeviceServiceTypeList = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
                if (mDeviceServiceTypeList != null && mDeviceServiceTypeList.contains(DeviceServiceType.GET_ERROR_CODE)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses the same checks as deviceHasErrorGet, looking for OFFLINE_OTA in the service list.
     */
    private boolean deviceHasOFFLINEOTA() {
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus) {
            if (mProvisionStatus.getExtraParams() != null
                    && mProvisionStatus.getExtraParams().get("service") != null) {
                List<DeviceServiceType> mDeviceServiceTypeList = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
                if (mDeviceServiceTypeList != null && mDeviceServiceTypeList.contains(DeviceServiceType.OFFLINE_OTA)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void observeGatewayLinkByILop() {
        // Observers from an earlier attempt are removed first, so a retry does not handle each
        // state change twice, and the link starts from no state, not the last link's result.
        // The observer is tied to the activity's lifecycle.
        GatewayLinkByILop.Companion.getGatewayLinkState().removeObservers(getMActivity());
        GatewayLinkByILop.Companion.setGatewayLinkState(new MutableLiveData<>());
        GatewayLinkByILop.Companion.getGatewayLinkState().observe(getMActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer deviceState) {
                // gateway link state codes reported by GatewayLinkByILop
                switch (deviceState) {
                    // These two cases mirror onProvisionPrepare types 1 and 2 on the AddDeviceBiz
                    // path: send credentials now, or first show the hotspot guide.
                    case 1:
                        toggleProvision();
                        updateComboProcessByCode();
                        break;
                    case 2:
                        getMActivity().addFragment(new GuideHotSpotFragment());
                        updateComboProcessByCode();
                        break;
                    // Only the error code is recorded here; the fail screen appears when state
                    // 32777 arrives and reads that code.
                    case 32770:
                        errorCodeMsgFrom( GatewayLinkByILop.Companion.getGatewayLinkDCError());
                        break;
                    case 32772:
                        ALog.d(TAG, "用户恢复Wi-Fi");
                        goSettingLinkAlerDiaglog = new MxAlertDialog.Builder(getMActivity())
                                .setTitle(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_title))
                                .setMessage(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_message))
                                .setPositiveButton(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_go_setting), new MxAlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(MxAlertDialog dialog) {

                                        // The flag is set before leaving for settings so that the
                                        // return can be recognised. onWIFISettingResult then
                                        // checks the SSID.
                                        isGoSettingWiFi = true;
                                        goSettingLinkAlerDiaglog.dismiss();
                                        goSettingLinkAlerDiaglog = null;
                                        getMActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                }).setNegativeButton(getMActivity().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener(){
                                    @Override
                                    public void onClick(MxAlertDialog dialog) {
                                        goSettingLinkAlerDiaglog.dismiss();
                                        goSettingLinkAlerDiaglog = null;
                                    }
                                }).create();
                        goSettingLinkAlerDiaglog.show();
                        break;
                    case 32773:
                        QrCodeFragment fragment = QrCodeFragment.newInstance(GatewayLinkByILop.Companion.getGatewayProvisionStatus().message());
                        getMActivity().addFragment(fragment);
                        break;
                    // This stores the gateway's status so that diagnosis and batch discovery can
                    // read its service list, as DEVICE_SUPPORT_SERVICE does on the other path.
                    case 32774:
                        mProvisionStatus = GatewayLinkByILop.Companion.getGatewayProvisionStatus();
                        getMActivity().mSupperDiagnostic = true;
                        break;
                    case 32775:
                        updateComboProcessByCode();
                        break;
                    // The link phase is finished, so the SDK is stopped and the timeout restarted
                    // at 300 s before the mesh bind.
                    case 32776:
                        updateComboProcessByCode();
                        stopAddDevice();
                        prolongTimout();
                        bindToMesh(GatewayLinkByILop.Companion.getGatewayDeviceInfo());
                        break;
                    // The fail screen shows whatever code and message were recorded earlier, for
                    // example by state 32770.
                    case 32777:
                        stopAddDevice();
                        getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
                        stopTimer();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The timeout is posted first, for example 120 s becomes 120000 ms. The observer is registered
     * before gatewayLink starts, so state changes from the new link reach a fresh observer.
     */
    public void startAddDeviceByWifiAndMesh() {
        getMHandler().sendEmptyMessageDelayed(getMSG_WHAT_TIMEOUT(), getMTimeoutS() * 1000);
        setMProvisionStopped(false);
        Log.d(TAG, "+-->startAddDevice");
        observeGatewayLinkByILop();
        GatewayLinkManager.INSTANCE.gatewayLink(getMActivity());
    }

    /**
     * Pending timeout messages are removed before reposting, so the 300 s (300000 ms) are counted
     * from now and not added to the earlier deadline.
     */
    private void prolongTimout() {
        setMTimeoutS(300);
        getMHandler().removeMessages(getMSG_WHAT_TIMEOUT());
        getMHandler().sendEmptyMessageDelayed(getMSG_WHAT_TIMEOUT(), getMTimeoutS() * 1000);
    }

    /**
     * The timeout message is posted before the SDK starts, using whatever timeout setDevice or a
     * subclass stored.
     */
    public void startAddDeviceByWifi() {
        getMHandler().sendEmptyMessageDelayed(getMSG_WHAT_TIMEOUT(), getMTimeoutS() * 1000);
        setMProvisionStopped(false);
        Log.e(TAG, "+-->startAddDeviceWifi");
        AddDeviceBiz.getInstance().startAddDevice(getMActivity(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean result, DCErrorCode dcErrorCode) {
                Log.d(TAG, "+<--onPreCheck. success:" + result + " dcErrorCode:" + dcErrorCode);
                // A failed pre-check only records the error code; it shows no fail screen itself.
                if (!result) {
                    if (null != dcErrorCode) {
                        errorCodeMsgFrom(dcErrorCode);
                    }
                }
            }

            @Override
            public void onProvisionPrepare(int provisionType) {
                Log.d(TAG, "+<--onProvisionPrepare. prepareType:" + provisionType);
                // Type 1 sends credentials right away. Type 2 first shows the hotspot guide, whose
                // confirmation calls toggleProvision. Other types only update progress.
                if (1 == provisionType) {
                    toggleProvision();
                } else if (2 == provisionType) {
                    getMActivity().addFragment(new GuideHotSpotFragment());
                }
                updateComboProcessByCode();
            }

            @Override
            public void onProvisioning() {
                Log.d(TAG, "+<--onProvisioning.");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                Log.d(TAG, "+<--onProvisionStatus. provisionStatus:" + provisionStatus);
                // When restoring Wi-Fi fails, the user is offered Wi-Fi settings. Cancel only
                // closes the dialog and leaves provisioning running.
                if (provisionStatus != null && provisionStatus.code() == ProvisionStatus.PAP_PROVISION_RECOVER_WIFI_FAILED.code()) {
                    ALog.d(TAG, "用户恢复Wi-Fi");
                    goSettingLinkAlerDiaglog = new MxAlertDialog.Builder(getMActivity())
                            .setTitle(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_title))
                            .setMessage(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_message))
                            .setPositiveButton(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_go_setting), new MxAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(MxAlertDialog dialog) {
                                    isGoSettingWiFi = true;
                                    goSettingLinkAlerDiaglog.dismiss();
                                    goSettingLinkAlerDiaglog = null;
                                    getMActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).setNegativeButton(getMActivity().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener(){
                                @Override
                                public void onClick(MxAlertDialog dialog) {
                                    goSettingLinkAlerDiaglog.dismiss();
                                    goSettingLinkAlerDiaglog = null;
                                }
                            }).create();
                    goSettingLinkAlerDiaglog.show();
                } else if (ProvisionStatus.QR_PROVISION_READY == provisionStatus) {
                    QrCodeFragment fragment = QrCodeFragment.newInstance(provisionStatus.message());
                    getMActivity().addFragment(fragment);
                } else if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == provisionStatus) {
                    mProvisionStatus = provisionStatus;
                    getMActivity().mSupperDiagnostic = true;
                } else if (ProvisionStatus.PROVISION_APP_TOKEN == provisionStatus) {
                    updateComboProcessByCode();
                }
            }

            @Override
            public void onProvisionedResult(boolean result, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                String msg = "onProvisionedResult. "
                        + "isSuccess:"+result
                        +",mac:"+deviceInfo.mac+""
                        + " ,deviceInfo:" + deviceInfo
                        + " dcErrorCode:" + dcErrorCode;
               ALog.e(TAG, msg);
                // The dialog is dismissed but the field is not nulled here.
                if(goSettingLinkAlerDiaglog!=null){
                    goSettingLinkAlerDiaglog.dismiss();
                }
                if (!result) {
                    if (null != dcErrorCode) {
                        // The message is taken from the SDK error only when an error object
                        // exists. Otherwise the fail screen uses whatever code and message were
                        // set before.
                        errorCodeMsgFrom(dcErrorCode);
                        setMErrorMsg(dcErrorCode.msg);
                    }
                }

                if (!result) {
                    Log.w(TAG, "+<--" + msg);
                } else {
                    Log.d(TAG, "+<--" + msg);
                }
                if (result) {
                    updateComboProcessByCode();
                    stopAddDevice();
                    // The device info is kept so that onRetry can re-run only the bind if binding
                    // fails.
                    mProvisionedDeviceInfo = deviceInfo;
                    bindDevice(deviceInfo);
                } else {
                    stopAddDevice();
                    getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
                    stopTimer();
                }
            }
        });
    }

    /**
     * A non-"0" subcode is appended to the code with "+", for example code "101" and subcode "5"
     * give "101+5". Subcode "0", in any case, leaves just the code.
     */
    private void errorCodeMsgFrom(DCErrorCode dcErrorCode) {
        Log.d(TAG, "dcErrorCode.code:" + dcErrorCode.code);
        setMErrorCode(dcErrorCode.code);
        if (!"0".equalsIgnoreCase(dcErrorCode.subcode)) {
            setMErrorCode(dcErrorCode.code+"+"+dcErrorCode.subcode);
        }
    }

    @Override
    protected void onTimeout(int sencond) {
        super.onTimeout(sencond);
        Log.d(TAG, "timeout:" + sencond);
        stopAddDevice();
        setMErrorCode("999304");
        setMErrorMsg("");
        if(!TextUtils.isEmpty(getJumpType())&&getJumpType().equals(ERRORDIAGNOSIS)){
            if(provisionDiagnose!=null){
                provisionDiagnose.stopDiagnose();
            }
        }else {
            getMActivity().addFailFragment(getMErrorCode(), getMErrorMsg());
            getMProgressFrag().updateProgress(Integer.parseInt("999304"));
        }

        stopTimer();
    }

    /**
     * The four values go into a Bundle for the "page/device_bind" route. The current activity is
     * finished before routing, and it is still passed as the context.
     */
    public void toBindPage(String pk, String dn, String token,String netType) {
        Bundle bundle = new Bundle();
        bundle.putString("productKey", pk);
        bundle.putString("deviceName", dn);
        bundle.putString("token", token);
        bundle.putString("netType", netType);
        getMActivity().finish();

        String name = "page/device_bind";
        ALog.d(TAG, "toUrl url:"+name+" param:pk:" + pk + " dn:" + dn + " token:" + token);
        Router.getInstance().toUrl(getMActivity(), name, bundle);
    }

    /**
     * Clearing the SDK's device after stopping means a later start needs a fresh setDevice.
     */
    void stopAddDevice() {
        ALog.e(TAG, "+-->stopAddDevice");
        AddDeviceBiz.getInstance().stopAddDevice();
        AddDeviceBiz.getInstance().setDevice(null);
    }

    @Override
    public void stopProvision() {
        super.stopProvision();
        stopAddDevice();
    }

    /**
     * The strategy is matched ignoring case, for example "Device AP" gives ALI_SOFT_AP. A null or
     * unknown strategy logs a warning and gives ALI_DEFAULT.
     */
    static LinkType strategy2LinkType(String strategy) {
        LinkType linkType = null;
        if ("qrcode config".equalsIgnoreCase(strategy)) {
            linkType = LinkType.ALI_QR;
        } else if ("device ap".equalsIgnoreCase(strategy)) {
            linkType = LinkType.ALI_SOFT_AP;
        } else if ("phone ap".equalsIgnoreCase(strategy)) {
            linkType = LinkType.ALI_PHONE_AP;
        } else if ("smart config".equalsIgnoreCase(strategy)) {
            linkType = LinkType.ALI_BROADCAST;
        } else if ("ble config".equalsIgnoreCase(strategy)) {
            linkType = LinkType.ALI_BLE;
        }

        if (null == linkType) {
            ALog.w(TAG, "use default linktype for strategy:" + strategy);
            linkType = LinkType.ALI_DEFAULT; // other use default
        }

        return linkType;
    }

    /**
     * This is run after returning from Wi-Fi settings. If the phone is on no SSID, or on one other
     * than the SSID the user entered, the dialog is shown again. A matching SSID does nothing.
     */
    public void onWIFISettingResult() {
        isGoSettingWiFi = false;
        String nowSSID= AddDeviceBiz.getInstance().getCurrentSsid(getMActivity());
        if(TextUtils.isEmpty(nowSSID)||!nowSSID.equals(mSsid)){
            Log.d(TAG, "onWIFISettingResult--->ssid 与之前的工作wifi不同  nowSSID=" + nowSSID+"  oldSSID="+mSsid);

            goSettingLinkAlerDiaglog= new MxAlertDialog.Builder(getMActivity())
                    .setTitle( getMActivity().getString(R.string.deviceadd_wifi_setting_resutr_alert_dialog_title))
                    .setMessage(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_message))
                    .setPositiveButton(getMActivity().getString(R.string.deviceadd_wifi_setting_alert_dialog_go_setting), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            goSettingLinkAlerDiaglog.dismiss();
                            goSettingLinkAlerDiaglog = null;
                            isGoSettingWiFi =true;
                            getMActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }).setNegativeButton(getMActivity().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener(){
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            goSettingLinkAlerDiaglog.dismiss();
                            goSettingLinkAlerDiaglog = null;
                        }
                    }).create();
            goSettingLinkAlerDiaglog.show();

        }

    }

    @Override
    protected void queryDeviceHasBatch() {
        super.queryDeviceHasBatch();
        if (ProvisionStatus.DEVICE_SUPPORT_SERVICE == mProvisionStatus
                && mProvisionStatus.getExtraParams() != null) {
            List<DeviceServiceType> mDeviceServiceTypeList = (List<DeviceServiceType>) mProvisionStatus.getExtraParams().get("service");
            if (mDeviceServiceTypeList != null && mDeviceServiceTypeList.contains(DeviceServiceType.BATCH_ZERO_PROVISION)) {
                Log.d(TAG, "this device has mProvisionStatus and ProvisionStatus.BATCH_ZERO_PROVISION");
                Map<String, Object> mMapExtras = mProvisionStatus.getExtraParams();

                if (mMapExtras != null) {
                    BatchDiscoveryParams params = new BatchDiscoveryParams();
                    // productKey and deviceName are read from the same extras map, and the product
                    // key is reused as the enrollee product key.
                    params.productKey = mMapExtras.get("productKey").toString();
                    params.deviceName = mMapExtras.get("deviceName").toString();
                    params.enrolleeProductKey = mMapExtras.get("productKey").toString();
                    BatchSeachTask.getBatchSeachTask().startBatchDiscovery(AApplication.getInstance(), params, new BatchSeachListener() {
                        @Override
                        public void onDeviceFound() {
                            // Each callback removes the listener before acting, so at most one of
                            // these outcomes is handled per search.
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            if (getMActivity() != null) {
                                getMActivity().showFondDeviceDialog();
                            }
                        }

                        @Override
                        public void onBatchSeachFail() {
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            bindDeviceEnd();
                        }

                        @Override
                        public void onDeviceSeachEnd() {
                            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(null);
                            // Only an empty or missing result list ends binding here; a non-empty
                            // list is left to the found-device dialog.
                            if (BatchSeachTask.getBatchSeachTask().getFoundDeviceList() == null
                                    || BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size() == 0) {
                                Log.d(TAG, "onDeviceSeachEnd no seach deviceList");
                                bindDeviceEnd();
                            }
                        }
                    });
                }
            } else {
                Log.d(TAG, "no toC ");
                bindDeviceEnd();
            }
        } else if (mProvisionStatus != null) {
            Log.d(TAG, "this device has mProvisionStatus " + mProvisionStatus);
            bindDeviceEnd();
        } else {
            Log.d(TAG, "mProvisionStatus=null");
            bindDeviceEnd();
        }
    }
}
