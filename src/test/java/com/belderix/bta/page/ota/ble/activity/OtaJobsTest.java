/*
 * Robolectric tests of the firmware-upgrade list and the offline upgrade of a lamp over its own
 * Wi-Fi access point, run against LocalCloud. signedIn signs in, offers firmware 1.1.0 for the
 * pkLamp product together with a guide and help text, and returns the home screen. Pages are
 * followed one by one: nextPage takes the next started intent that names a component, and open
 * builds and sets up that activity. diagnoseOffline records an unbound lamp as an offline device,
 * and such devices make up the list's abnormal section. The Wi-Fi join is simulated through shadow
 * connection info and a network-state broadcast.
 */
package com.belderix.bta.page.ota.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.deviceadd.qrcode.interfaces.IDiagnosticContract;
import com.belderix.bta.page.deviceadd.qrcode.presenter.DiagnosticPresenter;
import com.belderix.bta.page.home.FragmentTabLayout;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.utils.SpUtil;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The list of devices with new firmware; the offline upgrade of a device over its own Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class OtaJobsTest extends AppTestBase {
    /**
     * The firmware file served for 1.1.0. The md5 passed to signedIn either matches these bytes
     * or, as in the failing-check test, does not.
     */
    static final byte[] FIRMWARE = {9, 8, 7, 6};
    /**
     * Set by signedIn and used when binding devices to the signed-in user.
     */
    String account;

    /** Signs in; the lamp product offers firmware 1.1.0 (with the given md5); returns the home screen. */
    Activity signedIn(String firmwareMd5) throws Exception {
        signIn("13800000001", "pw123456");
        LocalCloud lc = LocalCloud.get();
        account = lc.accountId("13800000001");
        lc.addHome(account, "Home");
        Map<String, Object> product = new HashMap<>();
        product.put("firmwareVersion", "1.1.0");
        product.put("firmwareMd5", firmwareMd5);
        // putFile stores the bytes and returns the address that the product offers as its firmware
        // URL.
        product.put("firmwareUrl", lc.putFile("fw/lamp-1.1.0.bin", FIRMWARE));
        // The first awss entry supplies the guide's title, the help link's title and the help
        // page's text that the tests later check.
        product.put("awss", com.alibaba.fastjson.JSON.parseArray("[{\"dnGuideTitle\":\"Hold the lamp's button\","
                + "\"helpTitle\":\"The lamp does not blink?\",\"helpCopywriting\":\"Switch it off and on three times.\"}]"));
        lc.addProduct("pkLamp", "Lamp", product);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The launcher page starts the home screen next, and open brings that home screen up.
        Activity home = open(start, shadowOf(start).getNextStartedActivity());
        SpUtil.putList(home, "OTA_OFFLINE", new ArrayList<OTADeviceSimpleInfo>()); // kept from an earlier test
        return home;
    }

    static String md5(byte[] bytes) throws Exception {
        // BigInteger with signum 1 reads the digest as a positive number, and %032x pads it to 32
        // hex digits. A digest whose first byte is 0x0f therefore still starts with "0f".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    static Activity open(Activity from, Intent intent) {
        try {
            // Builds the activity whose class the intent names and takes it through setup, passing
            // the intent so its extras reach the page.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next page the activity opened (permission requests of the home screen are passed over). */
    static Intent nextPage(Activity activity) {
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // Intents without a component, such as the home screen's permission requests, are
            // taken off the queue one per poll. Polling goes on until an intent with a component
            // sits at the head, and that intent is returned.
            if (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static OTAListActivity openList(Activity home) {
        // Opens the list by its router URL, the same way other pages reach it.
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/ota/list");
        return (OTAListActivity) open(home, nextPage(home));
    }

    /** Row i of the list, once it is shown. */
    static View row(Activity list, int i) {
        // RecyclerView rows appear only after the adapter fills, so the test waits for child i
        // before returning it.
        await(() -> rows(list).getChildAt(i) != null);
        return rows(list).getChildAt(i);
    }

    static RecyclerView rows(Activity list) {
        // Returns the first RecyclerView found depth-first under the window.
        return find(list.getWindow().getDecorView(), RecyclerView.class);
    }

    static TextView emptyView(Activity list) {
        ViewGroup content = (ViewGroup) rows(list).getParent();
        // Relies on the layout putting the empty-state text as the second child of the recycler's
        // parent.
        return (TextView) content.getChildAt(1);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Pre-order, depth-first: v itself is returned if it matches, then each child subtree is
        // tried in order, and null is returned when none matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The diagnosis of a device that cannot reach the cloud finds newer firmware for it (the list's "abnormal" devices). */
    static void diagnoseOffline(Context context, String deviceName, String deviceSsid) {
        // The presenter gets a view that ignores every callback. It is asked about pkLamp at
        // version 1.0.0 for the named device and its SSID, and the test then polls SpUtil until
        // getForceList returns an OTA_OFFLINE list.
        new DiagnosticPresenter(new IDiagnosticContract.View() {
            public void showLoading() {
            }

            public void hideLoading() {
            }

            public void showOtaUpdate(OTADeviceSimpleInfo info) {
            }
        }).getOtaUpdateInfo("pkLamp", deviceName, true, "1.0.0", deviceSsid);
        await(() -> SpUtil.getForceList(context, "OTA_OFFLINE") != null);
    }

    @Test
    public void listShowsOwnedDevicesWithNewFirmwareAndOpensTheirUpgrade() throws Exception {
        Activity home = signedIn(md5(FIRMWARE));
        LocalCloud lc = LocalCloud.get();
        // lamp1 is owned by this account. lamp2 is bound to another account, and plug1 belongs to
        // a product offering no new firmware, so only lamp1 should be listed.
        String lamp = lc.addDevice("pkLamp", "lamp1", null);
        lc.bindDevice(account, lamp, null);
        lc.bindDevice(lc.addAccount("13900000002", "pw"), lc.addDevice("pkLamp", "lamp2", null), null);
        lc.addDevice("pkOld", "plug1", null); // no new firmware
        lc.bindDevice(account, lc.iotId("pkOld", "plug1"), null);

        HomeActivity shell = Robolectric.buildActivity(HomeActivity.class).setup().get(); // its mine tab's entry opens the list
        ((FragmentTabLayout) shell.findViewById(com.belderix.bta.R.id.tab_layout)).setCurrentTab(2);
        String entry = shell.getString(R.string.ota_firmware_upgrade);
        await(() -> withText(shell.getWindow().getDecorView(), entry) != null);
        View item = withText(shell.getWindow().getDecorView(), entry);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        OTAListActivity list = (OTAListActivity) open(shell, nextPage(shell));
        assertEquals(list.getString(R.string.ota_other_equipment_upgrade), text(row(list, 0), R.id.tv_label_name));
        row(list, 1).performClick();
        // Two items: the section label in row 0 and lamp1 in row 1.
        assertEquals(2, rows(list).getAdapter().getItemCount()); // label + lamp1
        Intent upgrade = nextPage(list);
        assertEquals("com.belderix.bta.page.ota.ble.activity.ble.OTABleActivity1", upgrade.getComponent().getClassName());
        assertEquals(lamp, upgrade.getStringExtra("iotId"));
        assertEquals("pkLamp", upgrade.getStringExtra("productKey"));
        // Opening an owned device's upgrade passes its iotId and product key, and marks the
        // upgrade as going through the app's own server.
        assertTrue(upgrade.getBooleanExtra("isOwnServerOtaUpgrade", false));
    }

    @Test
    public void listWithNothingToUpgradeShowsTheEmptyView() throws Exception {
        OTAListActivity list = openList(signedIn(md5(FIRMWARE)));
        await(() -> emptyView(list).getVisibility() == View.VISIBLE);
        // With no owned or diagnosed devices, the adapter is empty and the empty view shows the
        // no-version text.
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertEquals(list.getString(R.string.ota_no_version), emptyView(list).getText().toString());
    }

    @Test
    public void offlineDeviceIsUpgradedOverItsOwnWifi() throws Exception {
        Activity home = signedIn(md5(FIRMWARE));
        LocalCloud.get().addDevice("pkLamp", "lamp9", null);
        // lamp9 is never bound. It reaches the list only through the diagnosis, which puts it
        // under the abnormal-device label.
        diagnoseOffline(home, "lamp9", "lamp9-ap");

        OTAListActivity list = openList(home);
        View row = row(list, 1);
        assertEquals(list.getString(R.string.ota_abnormal_device_upgrade), text(row(list, 0), R.id.tv_label_name));
        // The row shows the product name followed by the offered version, with "DN:" plus the
        // device name underneath.
        assertEquals("Lamp 1.1.0", text(row, R.id.tv_ota_name));
        assertEquals("DN:lamp9", text(row, R.id.tv_ota_dn));
        row.performClick(); // downloads the firmware, then the guide
        Activity guide = open(list, nextPage(list));
        assertTrue(guide instanceof OTAGuideActivity);
        // The guide's help link takes its title from the product's awss entry, and tapping it
        // opens a page with the entry's help text.
        assertEquals("The lamp does not blink?", text(guide.findViewById(android.R.id.content), R.id.device_state_wrong));
        guide.findViewById(R.id.device_state_wrong).performClick();
        Activity help = open(guide, nextPage(guide));
        assertEquals("Switch it off and on three times.", text(help.findViewById(android.R.id.content), R.id.tv_desc));
        guide.findViewById(R.id.i_confirm).performClick();
        Activity updating = open(guide, nextPage(guide));
        assertTrue(updating instanceof OTAUpdateIngActivity);

        // the phone joins the lamp's access point, as the guide asks
        WifiManager wifi = (WifiManager) updating.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The phone is made to look connected to lamp9-ap, the SSID the diagnosis recorded, with a
        // loopback address. The broadcast tells the updating page that Wi-Fi is now connected.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lamp9-ap");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        updating.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));

        Activity success = open(updating, nextPage(updating));
        assertTrue(success instanceof OTAUpdateSuccessActivity);
        // A successful upgrade sets the device's cloud version to 1.1.0 and empties the offline
        // list.
        assertEquals("1.1.0", LocalCloud.get().device(LocalCloud.get().iotId("pkLamp", "lamp9")).getString("version"));
        assertTrue(SpUtil.getForceList(home, "OTA_OFFLINE").isEmpty());
        success.findViewById(R.id.tv_ota_ok).performClick();
        // Confirming on the success page returns result code 200 and finishes the page.
        assertEquals(200, shadowOf(success).getResultCode());
        assertTrue(success.isFinishing());
    }

    // the guide kept from one product's upgrade is not the guide of another product
    @Test
    public void guideOfAnotherProductIsItsOwn() throws Exception {
        Activity home = signedIn(md5(FIRMWARE));
        // The fan product has only a help title, which keeps its guide text easy to tell apart
        // from the lamp's.
        LocalCloud.get().addProduct("pkFan", "Fan", java.util.Collections.singletonMap("awss",
                com.alibaba.fastjson.JSON.parseArray("[{\"helpTitle\":\"The fan does not beep?\"}]")));
        LocalCloud.get().addDevice("pkLamp", "lamp9", null);
        diagnoseOffline(home, "lamp9", "lamp9-ap");
        OTAListActivity list = openList(home);
        row(list, 1).performClick(); // downloads the lamp's firmware, then its guide
        Activity lampGuide = open(list, nextPage(list));
        assertEquals("The lamp does not blink?", text(lampGuide.findViewById(android.R.id.content), R.id.device_state_wrong));

        OTADeviceSimpleInfo fan = new OTADeviceSimpleInfo();
        fan.pk = "pkFan";
        Bundle bundle = new Bundle();
        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", fan);
        // Opens the guide for the fan through the router, the same way the list passes its device
        // info.
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/ota/guide", bundle);
        Activity fanGuide = open(home, nextPage(home));
        String diagnosis = fanGuide.getString(R.string.deviceadd_error_diagnosis);
        // The guide first shows the generic diagnosis string, so the test waits for it to change
        // before checking the fan's own title.
        await(() -> !diagnosis.equals(text(fanGuide.findViewById(android.R.id.content), R.id.device_state_wrong)));
        assertEquals("The fan does not beep?", text(fanGuide.findViewById(android.R.id.content), R.id.device_state_wrong));
    }

    @Test
    public void backingOutOfTheSuccessPageDoesNotOpenItAgain() throws Exception {
        Activity home = signedIn(md5(FIRMWARE));
        LocalCloud.get().addDevice("pkLamp", "lamp9", null);
        diagnoseOffline(home, "lamp9", "lamp9-ap");
        OTAListActivity list = openList(home);
        row(list, 1).performClick();
        Activity guide = open(list, nextPage(list));
        guide.findViewById(R.id.i_confirm).performClick();
        // The controller is kept so the test can drive the updating page's lifecycle after it has
        // opened the success page.
        ActivityController<OTAUpdateIngActivity> updating = Robolectric.buildActivity(OTAUpdateIngActivity.class, nextPage(guide)).setup();
        WifiManager wifi = (WifiManager) updating.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lamp9-ap");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        updating.get().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals(OTAUpdateSuccessActivity.class.getName(), nextPage(updating.get()).getComponent().getClassName());

        updating.pause().stop(); // the success page covers it, then the user backs out of it
        // Restarting and resuming the updating page must not start the success page a second time.
        updating.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(updating.get()).getNextStartedActivity());
    }

    @Test
    public void firmwareFailingItsCheckIsNotInstalled() throws Exception {
        // md5 of a single zero byte cannot match FIRMWARE's digest, so the downloaded firmware
        // fails its check.
        Activity home = signedIn(md5(new byte[]{0}));
        LocalCloud.get().addDevice("pkLamp", "lamp9", null);
        diagnoseOffline(home, "lamp9", "lamp9-ap");
        OTAListActivity list = openList(home);
        row(list, 1).performClick();
        await(() -> list.getString(R.string.page_ota_fetch_firmware_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, only component-less intents such as permission requests may
        // have been started, so no guide page opens.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNull("no guide opens", started.getComponent());
        }
    }
}
