/*
 * Tests the cooking home screen the launcher opens. It covers creating a default home on first
 * start, keeping an existing home, listing devices by tab, the empty state, per-device online
 * dimming and the Bluetooth prompt after the screen is recreated. Tests seed accounts, homes,
 * products and devices in the local cloud, launch the app and poll the screen's rows. Online state
 * is pushed through the mobile channel's downstream dispatch. Two reflective helpers read private
 * fields of the Bluetooth helper and the screen to tell when the listener registered on resume is
 * in place.
 */
package com.belderix.bta.page.home.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belderix.bta.R;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.device.home.HomeJobsBase;
import com.belderix.bta.utils.BreezeHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cooking home screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends HomeJobsBase {

    static boolean meshOf(String homeId) {
        // A home has its mesh once the meshes table holds a row whose home_id equals it; `homeId`
        // must not be null.
        return LocalCloud.get().rows("meshes").stream().anyMatch(m -> homeId.equals(m.getString("home_id")));
    }

    @Test
    public void theFirstStartCreatesTheDefaultHome() {
        // Passing null gives an account with no home, so starting the app has to create one.
        String acc = account(null);
        MainAty main = launch();
        await(() -> !LocalCloud.get().rows("homes").isEmpty());
        JSONObject home = LocalCloud.get().rows("homes").get(0);
        // The created home takes the default home name from the device module's strings.
        assertEquals(main.getString(com.belderix.bta.page.device.R.string.device_home_myhome), home.getString("name"));
        assertEquals(acc, home.getString("ownerId"));
        await(() -> meshOf(home.getString("homeId"))); // the new home's mesh network is fetched
    }

    // an account that has a home keeps it
    @Test
    public void aLaterStartKeepsTheExistingHome() {
        LocalCloud.get().addHome(LocalCloud.get().addAccount(PHONE, "pw123456"), "Flat"); // before the app sees the account
        account(null);
        launch();
        // Waiting for the mesh of "Flat" shows that start-up has run; after that there is still
        // exactly one home, so no default home was added.
        await(() -> meshOf(homeId("Flat")));
        assertEquals(1, LocalCloud.get().rows("homes").size());
    }

    @Test
    public void myDevicesAreListedByTab() {
        String acc = account("Flat");
        String flat = homeId("Flat");
        device(acc, "pkOven", "My oven", flat, null);
        // Category type 2 puts the camera on the security tab, so the default tab hides it.
        LocalCloud.get().addProduct("pkCam", "Camera", Map.of("cateType", 2));
        device(acc, "pkCam", "Door camera", flat, null);
        MainAty main = started(launch());
        await(() -> shows(main, "My oven"));
        assertFalse(shows(main, "Door camera"));
        // The header shows the signed-in phone number.
        assertTrue(((TextView) main.findViewById(R.id.tv_home_login)).getText().toString().contains(PHONE));

        tapText(main, main.getString(R.string.main_tab_safe));
        await(() -> shows(main, "Door camera") && !shows(main, "My oven"));
    }

    // nothing bound yet offers to add a device
    @Test
    public void withoutDevicesTheAddViewShows() {
        account("Flat");
        MainAty main = launch();
        // With no devices the list is gone and the add view is shown instead.
        await(() -> main.findViewById(R.id.rv_tab).getVisibility() == View.GONE);
        assertTrue(main.findViewById(R.id.add_device_view).isShown());
    }

    private static int iconAlpha(MainAty main, String name) {
        View row = row(main, name); // null while the row is being redrawn
        // -1 stands for "no row yet", so the waits keep polling.
        return row == null ? -1 : ((android.widget.ImageView) row.findViewById(R.id.iv_device_icon)).getImageAlpha();
    }

    // a status message for one device does not take another device's status
    @Test
    public void eachDeviceShowsItsOwnOnlineState() {
        String acc = account("Flat");
        String ovenA = device(acc, "pkOven", "Oven A", homeId("Flat"), null);
        String ovenB = device(acc, "pkOven", "Oven B", homeId("Flat"), null);
        MainAty main = started(launch());
        await(() -> shows(main, "Oven A") && shows(main, "Oven B"));

        com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel channel =
                com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel.getInstance();
        // Oven A gets status 1 and Oven B status 3; only B is expected to be dimmed, so 3 is the
        // offline value here.
        channel.dispatchDownstream("/thing/status", "{\"iotId\":\"" + ovenA + "\",\"status\":{\"value\":1,\"time\":2000}}");
        channel.dispatchDownstream("/thing/status", "{\"iotId\":\"" + ovenB + "\",\"status\":{\"value\":3,\"time\":1500}}");
        await(() -> iconAlpha(main, "Oven B") == 100); // offline rows are dimmed
        // Full alpha, 255, for Oven A shows that B's message did not change A's row.
        assertEquals(255, iconAlpha(main, "Oven A"));
    }

    // an offline device on the security tab is dimmed
    @Test
    public void anOfflineSecurityDeviceIsDimmed() {
        String acc = account("Flat");
        LocalCloud.get().addProduct("pkCam", "Camera", Map.of("cateType", 2));
        // The camera is created with status 3 already, so it is dimmed from the first load without
        // any downstream message.
        LocalCloud.get().bindDevice(acc, LocalCloud.get().addDevice("pkCam", "dn-cam",
                Map.of("nickName", "Door camera", "status", 3)), homeId("Flat"));
        MainAty main = started(launch());
        tapText(main, main.getString(R.string.main_tab_safe));
        await(() -> shows(main, "Door camera"));
        assertEquals(100, iconAlpha(main, "Door camera"));
    }

    /**
     * Reads a declared field of `cls` from `of`, private ones included; a reflection failure
     * becomes an AssertionError so the test fails without declaring checked exceptions.
     */
    private static Object field(Class<?> cls, Object of, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the screen has its Bluetooth/Wi-Fi listener registered (done off the main thread on resume). */
    private static boolean listens(MainAty main) {
        // True once the screen's own listener object is in the helper's listener list.
        return ((List<?>) field(BreezeHelper.class, BreezeHelper.getInstance(), "listeners"))
                .contains(field(MainAty.class, main, "mBreezeOrWifiEnableListener"));
    }

    private static boolean owns(Dialog d, Activity activity) {
        // Walks the dialog's context through each ContextWrapper's base context; the dialog
        // belongs to the activity if that activity appears anywhere in the chain, and the walk
        // ends at the first context that is not a wrapper.
        for (Context c = d.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c == activity) return true;
        }
        return false;
    }

    // a screen recreated (the phone turned) no longer prompts from its destroyed instance
    @Test
    public void aRecreatedScreenPromptsOnlyOnceWhenBluetoothComesOn() throws ReflectiveOperationException {
        account("Flat");
        // the app's receiver was registered on an earlier test's application: register it on this one
        Field registered = BreezeHelper.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // Clearing the flag makes the helper register its receiver again on this test's
        // application.
        registered.setBoolean(BreezeHelper.getInstance(), false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        ActivityController<MainAty> screen = Robolectric.buildActivity(MainAty.class, shadowOf(start).getNextStartedActivity()).setup();
        MainAty old = started(screen.get());
        await(() -> listens(old));
        // Recreating destroys the old instance and builds a new one from the same controller; each
        // is awaited until its listener is registered.
        MainAty main = screen.recreate().get();
        await(() -> listens(main));

        Context app = main.getApplicationContext();
        // Location is switched off before Bluetooth comes on; the test counts the dialogs shown in
        // that state.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Dialogs already shown are counted so that only those raised by the broadcast are
        // compared.
        int before = ShadowDialog.getShownDialogs().size();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the check runs 500 ms after Bluetooth comes on
        List<Dialog> shown = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        assertTrue("the live screen prompts", shown.stream().anyMatch(d -> owns(d, main)));
        assertFalse("the destroyed screen prompts too", shown.stream().anyMatch(d -> owns(d, old)));
    }
}
