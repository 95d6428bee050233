/*
 * Shows an OTA target's Bluetooth identity and the details it reports, inside an inflated layout.
 * The constructor inflates the layout, keeps each child view in a public field and builds two
 * vertical lists whose adapters start with no data. setDevice fills only the name and address
 * rows. showTargetInfo stores the given OtaDeviceInfo and pushes its fields into the text views,
 * row visibilities and both adapters, or blanks them when given null. clearUi empties most detail
 * texts but leaves the name, address, battery row and adapters as they are, so
 * showTargetInfo(null) is the fuller reset.
 */
package com.realsil.sdk.dfu.support.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.DebugInfoAdapter;
import com.realsil.sdk.dfu.support.adapter.ImageVersionAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.ArrayList;

/**
 * Extends RelativeLayout and offers only the (Context, AttributeSet) constructor, the one used
 * when the view is declared in an XML layout; every child reference is a public field set once in
 * that constructor.
 */
public class DeviceInfoView extends RelativeLayout {
    /**
     * Copies of the last device passed to setDevice; both become null after setDevice(null).
     */
    public String deviceName;
    public String deviceAddress;
    public TextView targetDeviceNameView;
    public TextView targetDeviceBdAddrView;
    /**
     * Holds the last value passed to showTargetInfo, null included; that method reads fields back
     * through it right after assigning it.
     */
    public OtaDeviceInfo deviceInfo;
    public TextView batteryLevelText;
    public ImageView batteryLevelIcon;
    public TextView targetMacText;
    public LinearLayout imageVersion0Layout;
    public TextView oldFwVersionText;
    public TextView oldPatchVersionText;
    public LinearLayout patchBankInfoLayout;
    public RecyclerView imageVersionList;
    public ImageVersionAdapter imageVersionAdapter;
    public RecyclerView debugInfoList;
    public DebugInfoAdapter debugInfoAdapter;
    public LinearLayout maxBufferCheckSizeLayout;
    public LinearLayout appData0Layout;
    public LinearLayout appData1Layout;
    public LinearLayout appData2Layout;
    public LinearLayout appData3Layout;

    public TextView targetBankInfoText;
    public TextView patchExtendInfoText;
    public TextView patchBankInfoText;

    public TextView aesModeText;
    public TextView bufferCheckInfoText;
    public TextView maxBufferCheckSizeText;
    public TextView appData0VersionText;
    public TextView appData1VersionText;
    public TextView appData2VersionText;
    public TextView appData3VersionText;

    public DeviceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this view, so
        // findViewById on the returned view reaches them; every lookup below depends on these ids
        // existing in that layout.
        View view = View.inflate(getContext(), R.layout.rtk_dfu_view_device_info, this);

        targetDeviceNameView = view.findViewById(R.id.target_device_name);
        targetDeviceBdAddrView = view.findViewById(R.id.target_device_bd_addr);
        batteryLevelText = view.findViewById(R.id.tv_battery_level);
        batteryLevelIcon = view.findViewById(R.id.iv_battery_level);
        targetMacText = view.findViewById(R.id.target_device_mac);

        imageVersion0Layout = view.findViewById(R.id.ll_image_version_0);
        oldFwVersionText = view.findViewById(R.id.oldFwVersionTextView);
        oldPatchVersionText = view.findViewById(R.id.oldPatchVersionTextView);

        patchBankInfoLayout = view.findViewById(R.id.trTargetPatchBankInfo);
        imageVersionList = view.findViewById(R.id.image_version_list);
        // Must run after imageVersionList is assigned, because the setup method dereferences that
        // field; the same order holds for setupDebugInfoList below.
        setupImageVersionList();

        debugInfoList = view.findViewById(R.id.debug_characteristic_info_list);
        setupDebugInfoList();

        maxBufferCheckSizeLayout = view.findViewById(R.id.trTargeMaxBufferCheckSizeInfo);
        appData0Layout = view.findViewById(R.id.trTargetAppData0Version);
        appData1Layout = view.findViewById(R.id.trTargetAppData1Version);
        appData2Layout = view.findViewById(R.id.trTargetAppData2Version);
        appData3Layout = view.findViewById(R.id.trTargetAppData3Version);

        LinearLayout targetBankInfoLayout = view.findViewById(R.id.trTargetBankInfo);
        targetBankInfoText = view.findViewById(R.id.tvTargetBankInfo);
        patchExtendInfoText = view.findViewById(R.id.tvTargetPatchExtendInfo);
        patchBankInfoText = view.findViewById(R.id.tvTargetPatchBankInfo);
        aesModeText = view.findViewById(R.id.tvTargetAes_Mode);
        bufferCheckInfoText = view.findViewById(R.id.tvTargetBufferCheckInfo);
        maxBufferCheckSizeText = view.findViewById(R.id.tvTargeMaxBufferCheckSizeInfo);
        appData0VersionText = view.findViewById(R.id.tvTargetAppData0Version);
        appData1VersionText = view.findViewById(R.id.tvTargetAppData1Version);
        appData2VersionText = view.findViewById(R.id.tvTargetAppData2Version);
        appData3VersionText = view.findViewById(R.id.tvTargetAppData3Version);
    }


    /**
     * Gives the debug list a vertical LinearLayoutManager and a DebugInfoAdapter created with a
     * null list; showTargetInfo later swaps its entries through setEntityList.
     */
    public final void setupDebugInfoList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        debugInfoList.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that changes to the adapter's content do not change
        // the list's own size, so it can skip a full relayout on updates.
        debugInfoList.setHasFixedSize(true);
        debugInfoAdapter = new DebugInfoAdapter(getContext(), null);
        debugInfoList.setAdapter(debugInfoAdapter);
    }

    /**
     * Same setup as the debug list, for the image version list; entries arrive through
     * setEntityList in showTargetInfo.
     */
    public final void setupImageVersionList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        imageVersionList.setLayoutManager(layoutManager);
        imageVersionList.setHasFixedSize(true);
        imageVersionAdapter = new ImageVersionAdapter(getContext(), null);
        imageVersionList.setAdapter(imageVersionAdapter);
    }

    /**
     * Blanks the target detail texts only; device name, address, battery text and icon, row
     * visibilities and both adapters keep their current state.
     */
    public void clearUi() {
        targetMacText.setText(null);
        oldFwVersionText.setText(null);
        oldPatchVersionText.setText(null);
        patchExtendInfoText.setText(null);
        targetBankInfoText.setText(null);
        patchBankInfoText.setText(null);
        aesModeText.setText(null);
        bufferCheckInfoText.setText(null);
        maxBufferCheckSizeText.setText(null);
        appData0VersionText.setText(null);
        appData1VersionText.setText(null);
        appData2VersionText.setText(null);
        appData3VersionText.setText(null);
    }

    /**
     * A null device clears both fields and both text views; otherwise name and address are read
     * from the BluetoothDevice, and a device without a name also shows empty text.
     */
    public void setDevice(BluetoothDevice device) {
        if (device == null) {
            deviceName = null;
            deviceAddress = null;
        } else {
            deviceName = device.getName();
            deviceAddress = device.getAddress();
        }
        targetDeviceNameView.setText(deviceName);
        targetDeviceBdAddrView.setText(deviceAddress);
    }

    /**
     * Assigns first, then either fills the detail views from the info or, for null, blanks them
     * and empties both adapters.
     */
    public void showTargetInfo(OtaDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        if (deviceInfo != null) {
            targetMacText.setText(BluetoothHelper.formatAddressPositive(deviceInfo.getDeviceMac()));
            // AES and buffer-check flags are shown as the literal strings ON or OFF.
            aesModeText.setText(this.deviceInfo.isAesEncryptEnabled() ? "ON" : "OFF");
            bufferCheckInfoText.setText(this.deviceInfo.isBufferCheckEnabled() ? "ON" : "OFF");
            // Battery text and icon are updated only when the device reports BAS support;
            // otherwise the text is hidden and the icon keeps its current image level.
            if (deviceInfo.isBasSupported()) {
                batteryLevelText.setText(DfuUtils.formatBatteryLevel(this.deviceInfo.getBatteryLevel()));
                // The text and the icon level both come from the same raw battery value, through
                // two different DfuUtils helpers.
                batteryLevelIcon.setImageLevel(DfuUtils.getBatteryLevel(this.deviceInfo.getBatteryLevel()));

                batteryLevelText.setVisibility(VISIBLE);
            } else {
                batteryLevelText.setVisibility(GONE);
            }

            // Only icType above 3 shows the patch bank row, the max buffer check size row and the
            // four app data rows; icType 4 shows all six layouts, icType 3 hides them. Values are
            // written with String.valueOf, so they appear as plain decimal numbers.
            if (this.deviceInfo.icType > 3) {
                maxBufferCheckSizeText.setText(String.valueOf(this.deviceInfo.maxBufferchecksize));
                appData0VersionText.setText(String.valueOf(this.deviceInfo.appData0));
                appData1VersionText.setText(String.valueOf(this.deviceInfo.appData1));
                appData2VersionText.setText(String.valueOf(this.deviceInfo.appData2));
                appData3VersionText.setText(String.valueOf(this.deviceInfo.appData3));

                patchBankInfoLayout.setVisibility(VISIBLE);
                maxBufferCheckSizeLayout.setVisibility(VISIBLE);
                appData0Layout.setVisibility(VISIBLE);
                appData1Layout.setVisibility(VISIBLE);
                appData2Layout.setVisibility(VISIBLE);
                appData3Layout.setVisibility(VISIBLE);
            } else {
                patchBankInfoLayout.setVisibility(GONE);
                maxBufferCheckSizeLayout.setVisibility(GONE);
                appData0Layout.setVisibility(GONE);
                appData1Layout.setVisibility(GONE);
                appData2Layout.setVisibility(GONE);
                appData3Layout.setVisibility(GONE);
            }

            // otaVersion 0 uses the fixed rows: patch, app and patch extension versions are
            // formatted with bin id 512, 768 and -1 in that order, bank texts come from the
            // DfuConstants parsers of the free bank fields, and the image version list is emptied.
            // Any other otaVersion hides those rows and lists the device's image versions instead.
            if (this.deviceInfo.otaVersion == 0) {
                imageVersion0Layout.setVisibility(VISIBLE);
                oldPatchVersionText.setText(DfuUtils.formatImageVersionWithBinId(this.deviceInfo.icType, 512,
                        deviceInfo.otaVersion, deviceInfo.getPatchVersion()));
                oldFwVersionText.setText(DfuUtils.formatImageVersionWithBinId(this.deviceInfo.icType, 768,
                        deviceInfo.otaVersion, deviceInfo.getAppVersion()));
                patchExtendInfoText.setText(DfuUtils.formatImageVersionWithBinId(this.deviceInfo.icType, -1,
                        deviceInfo.otaVersion, deviceInfo.getPatchExtensionVersion()));
                targetBankInfoText.setText(DfuConstants.parseAppBankInfo(this.deviceInfo.appFreeBank));
                patchBankInfoText.setText(DfuConstants.parsePatchBankInfo(this.deviceInfo.patchFreeBank));
                imageVersionAdapter.setEntityList(null);
            } else {
                imageVersion0Layout.setVisibility(GONE);
                // The adapter receives the device's otaVersion and icType before the new entries;
                // the raw ArrayList cast requires getExistImageVersionInfos to return an ArrayList
                // or null.
                imageVersionAdapter.updateConfig(this.deviceInfo.otaVersion, this.deviceInfo.icType);
                imageVersionAdapter.setEntityList((ArrayList) this.deviceInfo.getExistImageVersionInfos());
            }

            // Debug characteristic entries are refreshed for every non-null info, whatever the
            // otaVersion; the same ArrayList cast rule applies.
            debugInfoAdapter.setEntityList((ArrayList) this.deviceInfo.getDebugCharacteristicInfos());
        } else {
            // Null info: battery text hidden with icon level 0, the fixed version rows made
            // visible but empty, every detail text and both adapters cleared; the visibility of
            // the icType-dependent rows is not changed here.
            targetMacText.setText(null);
            batteryLevelText.setText(null);
            batteryLevelIcon.setImageLevel(0);
            batteryLevelText.setVisibility(GONE);
            imageVersion0Layout.setVisibility(VISIBLE);
            oldFwVersionText.setText(null);
            oldPatchVersionText.setText(null);
            patchExtendInfoText.setText(null);
            imageVersionAdapter.setEntityList(null);

            targetBankInfoText.setText(null);
            patchBankInfoText.setText(null);
            aesModeText.setText(null);
            bufferCheckInfoText.setText(null);
            maxBufferCheckSizeText.setText(null);
            appData0VersionText.setText(null);
            appData1VersionText.setText(null);
            appData2VersionText.setText(null);
            appData3VersionText.setText(null);

            debugInfoAdapter.setEntityList(null);
        }
    }
}
