/*
 * Builds one HTML report of hardware build values, Bluetooth Low Energy capabilities and screen
 * metrics, shows it in a WebView, and then writes further build and adapter details to the log.
 * onCreateView inflates the layout and binds webView before calling loadDeviceInfo, which loads
 * the finished page into that view. Rows are formatted from string resources with three arguments:
 * a label, an empty middle value and the result. A capability found missing uses the warn variant
 * of the resource, and toYesNo turns each boolean into the text shown.
 */
package com.realsil.sdk.support.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.Arrays;
import java.util.Locale;

public class DeviceInfoFragment extends BaseFragment {

    public static final boolean D = true;

    public static final String TAG = "DeviceInfoFragment";
    public WebView webView;

    public static DeviceInfoFragment newInstance() {
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rtk_fragment_static_web, container, false);
        webView = rootView.findViewById(R.id.webview);
        loadDeviceInfo();
        return rootView;
    }

    /**
     * Turns a capability flag into the text shown in the value column, e.g. true gives YES.
     */
    public final String toYesNo(boolean result) {
        return result ? "YES" : "NO";
    }

    /**
     * The annotation turns off lint's permission check for the whole method, which covers the
     * adapter name and address calls near the end; the serial read is guarded by its own runtime
     * check.
     */
    @SuppressLint("MissingPermission")
    public final void loadDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("<body><table>");
        builder.append("<tr><th align='left'>Hardware</th></tr>");
        builder.append(getString(R.string.rtk_td_dependence_lib_item, "Device name","", Build.DEVICE));
        builder.append(getString(R.string.rtk_td_device_info_item, "Android Version","", Build.VERSION.RELEASE));
        builder.append(getString(R.string.rtk_td_device_info_item, "Manufacture","", Build.MANUFACTURER));
        builder.append(getString(R.string.rtk_td_device_info_item, "Model","", Build.MODEL));
        builder.append(getString(R.string.rtk_td_device_info_item, "Build version","", Build.DISPLAY));
        builder.append(getString(R.string.rtk_td_device_info_item, "Board","", Build.BOARD));
        builder.append(getString(R.string.rtk_td_device_info_item, "Product","", Build.PRODUCT));
        builder.append(getString(R.string.rtk_td_device_info_item, "Brand","", Build.BRAND));
        builder.append(getString(R.string.rtk_td_device_info_item, "Bootloader","", Build.BOOTLOADER));
        builder.append(getString(R.string.rtk_td_device_info_item, "Hardware","", Build.HARDWARE));
        // This is getting deprecated but required for APIs < 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 only the serial row is tried, and only when READ_PHONE_STATE is granted;
            // the ABI rows below are not shown on those versions.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Any exception from getSerial is logged and the row is left out, so the rest of
                // the report still builds.
                try {
                    builder.append(getString(R.string.rtk_td_device_info_item, "Serial","", Build.getSerial()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                }
            } else {
                ZLogger.w("READ_PHONE_STATE not permitted");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 to 25 every supported ABI is listed, e.g. as [arm64-v8a, armeabi-v7a].
            builder.append(getString(R.string.rtk_td_device_info_item, "SUPPORTED_ABIS","", Arrays.toString(Build.SUPPORTED_ABIS)));
        } else {
            // Below API 21 only the single primary CPU ABI is available.
            builder.append(getString(R.string.rtk_td_device_info_item, "cupABI","", Build.CPU_ABI));
        }
        builder.append("</table><br><br>");
        // This is null on a device without Bluetooth, so every later use checks it first.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        builder.append("<table>");
        builder.append("<tr><th align='left'>Bluetooth Low Energy</th></tr>");
        // This row does not need the adapter, so it is shown on every device and API level.
        builder.append(getString(R.string.rtk_td_device_info_item, "Bluetooth Low Energy supported","", toYesNo(BluetoothHelper.isBleSupported(getContext()))));
        // The scanner and offload queries exist from API 21 and need an adapter. Below that, or on
        // a device without Bluetooth, all four rows are shown as NO.
        if (bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           // The platform returns no scanner while Bluetooth is turned off, so this row can read
           // NO on capable hardware.
           if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Lollipop scanner API supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Lollipop scanner API supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isOffloadedFilteringSupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Offloaded Filtering supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Offloaded Filtering supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Offloaded Scan Batching supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Offloaded Scan Batching supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isMultipleAdvertisementSupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Multiple advertisement supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Multiple advertisement supported","", toYesNo(false)));
            }
        } else {
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Lollipop scanner API supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Offloaded Filtering supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Offloaded Scan Batching supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Multiple advertisement supported","", toYesNo(false)));
        }

        // The PHY and advertising-extension queries exist from API 26 and need an adapter. Older
        // devices, and devices without Bluetooth, get NO for all five rows.
        if (bluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (bluetoothAdapter.isLe2MPhySupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "High speed(PHY 2M) supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "High speed(PHY 2M) supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isLeCodedPhySupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Long range(PHY Codec) supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Long range(PHY Codec) supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isLePeriodicAdvertisingSupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Periodic advertisement supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Periodic advertisement supported","", toYesNo(false)));
            }
            if (bluetoothAdapter.isLeExtendedAdvertisingSupported()) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Extended advertisement supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Extended advertisement supported","", toYesNo(false)));
            }
            // Any non-zero maximum advertising data length counts as YES, e.g. 31 or 1650; only 0
            // gives the warn row.
            if (bluetoothAdapter.getLeMaximumAdvertisingDataLength() != 0) {
                builder.append(getString(R.string.rtk_td_device_info_item, "Maximum Advertising supported","", toYesNo(true)));
            } else {
                builder.append(getString(R.string.rtk_td_device_info_item_warn, "Maximum Advertising supported","", toYesNo(false)));
            }
        } else {
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "High speed(PHY 2M) supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Long range(PHY Codec) supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Periodic advertisement supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Extended advertisement supported","", toYesNo(false)));
            builder.append(getString(R.string.rtk_td_device_info_item_warn, "Maximum Advertising supported","", toYesNo(false)));
        }
        builder.append("</table><br><br>");
        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Width and height are the current display size in pixels, so they swap when the device is
        // rotated.
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        builder.append("<table>");
        builder.append("<tr><th align='left'>Screen</th></tr>");
        builder.append(getString(R.string.rtk_td_device_info_item, "Dimensions(px)","",
                String.format(Locale.US, "%d x %d", width, height)));
        builder.append(getString(R.string.rtk_td_device_info_item, "Dimensions(dp)","",
                String.format(Locale.US, "%d x %d", (int) (width / displayMetrics.density), (int) (height / displayMetrics.density))));
        builder.append(getString(R.string.rtk_td_device_info_item, "Density","", String.valueOf(displayMetrics.density)));
        builder.append(getString(R.string.rtk_td_device_info_item, "DensityDpi","", String.valueOf(displayMetrics.densityDpi)));
        builder.append("</table></body>");

        // The whole page is handed over as one string, so the report is built completely before
        // anything is displayed.
        webView.loadData(builder.toString(), "text/html", "utf-8");

        // With no adapter the name and address appear as the text null; these values go only to
        // the log, never to the page.
        String message = "\n Local Bluetooth Name: " + (bluetoothAdapter != null ? bluetoothAdapter.getName() : null);
        message += "\n Local Bluetooth Addr: " + (bluetoothAdapter != null ? bluetoothAdapter.getAddress() : null);
        message += "\n TAGS: " + Build.TAGS;
        message += "\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
        message += "\n SDK_INT: " + Build.VERSION.SDK_INT;
        message += "\n FINGERPRINT: " + Build.FINGERPRINT;
        message += "\n ID: " + Build.ID;
        message += "\n USER: " + Build.USER;
        ZLogger.d(message);
    }
}
