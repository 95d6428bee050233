package com.belderix.bta.page.deviceadd.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belderix.bta.StartActivity;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.home.cooking.MainAty;

import java.time.Duration;

import localcloud.LocalCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Steps the device adding jobs share: a signed-in account with a home, the phone on its Wi-Fi
 * (location and Bluetooth on), the home screen from the launcher, and the provisioning screens.
 */
public abstract class ProvisionJobsBase extends DeviceJobsBase {
    protected static MainAty main;

    /** The account (with a home) signed in, the phone on Wi-Fi "HomeNet", the app on its home screen. */
    protected static String start() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setFrequency(2412);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        signIn(PHONE, PASSWORD);
        homeId();
        com.belderix.bta.ApplicationHelper.globalProductList.clear(); // the app's product list of the process before
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        main = Robolectric.buildActivity(MainAty.class, shadowOf(start).getNextStartedActivity()).setup().get();
        return LocalCloud.get().accountId(PHONE);
    }

    /** The product list (add device, as the home's add button opens it) opens provisioning for the product picked. */
    protected static ProvisionActivity pick(String name) {
        com.belderix.bta.module.device.add.cooking.DeviceSupportAty hub = Robolectric.buildActivity(
                com.belderix.bta.module.device.add.cooking.DeviceSupportAty.class,
                new Intent(main, com.belderix.bta.module.device.add.cooking.DeviceSupportAty.class)).setup().get();
        await(() -> findText(hub.getWindow().getDecorView(), name) != null);
        tapText(hub, name);
        return next(hub);
    }

    /** A product (model name shown in lists = its name) of this net type and link type. */
    protected static void product(String pk, String name, String netType, int linkType, Object... more) {
        java.util.Map<String, Object> f = map(more);
        f.putAll(map("productModel", name, "netType", netType, "categoryName", "Plugs",
                "linkTypeId", com.alibaba.fastjson.JSONArray.parseArray("[" + linkType + "]")));
        LocalCloud.get().addProduct(pk, name, f);
    }

    /** On the Wi-Fi step: types the password, goes on, and confirms the device is ready on the guide. */
    protected static void giveWifi(Activity prov, String password) {
        ((EditText) prov.findViewById(R.id.input_pwd)).setText(password);
        prov.findViewById(R.id.next_step).performClick();
        guideOk(prov);
    }

    protected static void guideOk(Activity prov) {
        await(() -> prov.findViewById(R.id.i_confirm) != null && prov.findViewById(R.id.i_confirm).isShown());
        prov.findViewById(R.id.i_confirm).performClick();
    }

    /** The progress page shows the failure (and its retry button). */
    protected static boolean failShown(Activity prov) {
        View retry = prov.findViewById(R.id.btn_retry);
        return retry != null && retry.isShown()
                && withText(prov.getWindow().getDecorView(), prov.getString(R.string.page_devoce_add_sdk_device_add_failed)) != null;
    }

    /** Lets time pass on the main looper (a provisioning timeout). */
    protected static void waitFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The home screen lists a device showing this name (the user scrolls through the list). */
    protected static boolean homeLists(String name) {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.belderix.bta.R.id.rv_tab);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(Duration.ofMillis(20)); // the list redraws on a coming frame
            if (findText(main.getWindow().getDecorView(), name) != null) return true;
        }
        return false;
    }

    protected static Intent scanResult(String code) {
        return new Intent().putExtra("result", code);
    }
}
