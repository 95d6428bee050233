/*
 * Tests of the firmware upgrade page, run under Robolectric against the local cloud and the test
 * base's helpers. signedInWithLamp seeds a product with new firmware and one bound lamp, then
 * starts the app up to its home screen. openUpgrade routes from that screen to the upgrade page
 * and waits for the versions, and confirmUpgrade starts the upgrade. On the Bluetooth path, each
 * test waits for the page's scan to register a callback before lampAdvertises feeds it the lamp.
 * The iotId field is set by signedInWithLamp and read by every later step, so that method must run
 * first in each test.
 */
package com.belderix.bta.page.ota.ble.activity.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.ota.ble.R;
import com.realsil.sdk.dfu.utils.ConnectParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper;
import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Upgrading one device's firmware, through the IoT cloud or over Bluetooth (Realtek DFU). */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeJobsTest extends AppTestBase {
    static final byte[] FIRMWARE = {1, 2, 3, 4, 5};
    /**
     * The same address is the device's mac, the address of the advertised scan result and the
     * address the DFU helper is asked to connect to.
     */
    static final String MAC = "11:22:33:44:55:66";
    /**
     * Set per test by signedInWithLamp. openUpgrade and the version assertions use it.
     */
    String iotId;

    /** Signs in with one bound lamp at 1.0.0 whose product offers firmware 1.1.0; returns the home screen. */
    Activity signedInWithLamp(int productType) throws Exception {
        signIn("13800000001", "pw123456");
        LocalCloud lc = LocalCloud.get();
        String account = lc.accountId("13800000001");
        Map<String, Object> product = new HashMap<>();
        product.put("productType", productType);
        product.put("firmwareVersion", "1.1.0");
        product.put("firmwareUpgradeType", 1);
        product.put("firmwareRemark", "Faster dimming");
        // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
        // zero-pads it to 32 hex digits, so a digest starting with byte 0x0a keeps its leading
        // "0a".
        product.put("firmwareMd5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(FIRMWARE))));
        // putFile returns the address the app downloads from, stored as the product's firmwareUrl.
        product.put("firmwareUrl", lc.putFile("fw/lamp-1.1.0.bin", FIRMWARE));
        lc.addProduct("pkLamp", "Lamp", product);
        Map<String, Object> device = new HashMap<>();
        device.put("mac", MAC);
        device.put("uuid", "00000000000000665544332211000000"); // the mac, bytes reversed, at hex 14..25
        iotId = lc.addDevice("pkLamp", "lamp1", device);
        // The device is bound to the account inside a new home, so the home screen lists it.
        lc.bindDevice(account, iotId, lc.addHome(account, "Home"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // StartActivity launches the next screen itself. Its intent is taken from the shadow, and
        // the activity class is loaded from the name in the intent's component.
        Intent main = shadowOf(start).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        // The home screen has loaded the device once the preferences map its iotId to a uuid.
        // Opening the upgrade page earlier would race that load.
        await(() -> !MXPreference.INSTANCE.getUUIDByIotId(iotId).isEmpty());
        return home;
    }

    /** Opens the upgrade page as the device details page does, and waits for the versions. */
    OTABleActivity1 openUpgrade(Activity from) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("deviceName", "Lamp");
        bundle.putString("productKey", "pkLamp");
        bundle.putBoolean("isOwnServerOtaUpgrade", true);
        Router.getInstance().toUrl(from, "https://com.belderix.bta/page/device/upgrateOTA", bundle);
        // Router starts the page from the given activity, and the shadow of that activity holds
        // the intent. The page is built from that intent, so it gets the bundle above.
        OTABleActivity1 page = Robolectric.buildActivity(OTABleActivity1.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView versions = page.findViewById(R.id.tv_device_name);
        await(() -> versions.getText().toString().contains("1.1.0"));
        // The current version is the lamp's stored 1.0.0 and the latest is the product's
        // firmwareVersion.
        assertEquals("当前版本：1.0.0\n最新版本：1.1.0", versions.getText().toString());
        return page;
    }

    /** Next, then OK on the "points for attention" dialog. */
    static void confirmUpgrade(OTABleActivity1 page) {
        page.findViewById(R.id.next).performClick();
        // The dialog opened by Next is the newest one, so getLatestDialog returns it.
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_dialog_positive_button).performClick();
    }

    /** The phone's Bluetooth scan sees the lamp. */
    static void lampAdvertises() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every callback the LE scanner's shadow holds gets the result. With none registered yet,
        // nothing is delivered, which is why the tests wait for a callback first.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES. The result has no scan
            // record, an RSSI of -40 and a timestamp of 0.
            callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice(MAC), null, -40, 0));
        }
    }

    @Test
    public void cloudUpgradeInstallsTheNewFirmware() throws Exception {
        // Product type 1 takes the cloud path. No Bluetooth scan or advertising is needed.
        OTABleActivity1 page = openUpgrade(signedInWithLamp(1));
        assertEquals("Faster dimming", ((TextView) page.findViewById(R.id.tv_upgrade_describe)).getText().toString());
        confirmUpgrade(page);
        TextView next = page.findViewById(R.id.next);
        // The button counts as done only when it is enabled and its text is the finish string.
        // Both are checked because the text alone could show before the page is ready.
        await(() -> next.isEnabled() && page.getString(R.string.report_finish).equals(next.getText().toString()));
        assertEquals("1.1.0", LocalCloud.get().device(iotId).getString("version"));
        next.performClick();
        assertTrue(page.isFinishing());
        // Pressing the finish button closes the page with result code 200 for the page that opened
        // it.
        assertEquals(200, shadowOf(page).getResultCode());
    }

    @Test
    public void bluetoothUpgradeFlashesTheDownloadedFirmwareAndReportsTheVersion() throws Exception {
        // Product type 2 takes the Bluetooth path, which needs the scan below.
        OTABleActivity1 page = openUpgrade(signedInWithLamp(2));
        confirmUpgrade(page);
        // The scan starts only after the confirmation, so advertising before this point would
        // reach no callback.
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        lampAdvertises();
        TextView next = page.findViewById(R.id.next);
        await(() -> next.isEnabled() && page.getString(R.string.report_finish).equals(next.getText().toString()));
        // the app reports the version it flashed: to the IoT cloud and to its own server (which clears the cache)
        await(() -> "1.1.0".equals(LocalCloud.get().device(iotId).getString("version"))
                && !OTAUpdateHelper.INSTANCE.hasOtaVersionCache(page));
    }

    // the lamp restarts into its new firmware: the link to it drops, and the upgrade stays done
    @Test
    public void lampRestartingAfterItsBluetoothUpgradeKeepsTheSuccess() throws Exception {
        OTABleActivity1 page = openUpgrade(signedInWithLamp(2));
        confirmUpgrade(page);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        lampAdvertises();
        TextView next = page.findViewById(R.id.next);
        await(() -> next.isEnabled() && page.getString(R.string.report_finish).equals(next.getText().toString()));
        // Marking the lamp offline makes the next connection attempt fail, as it would while the
        // lamp restarts.
        LocalCloud.get().setOnline(iotId, false);
        page.getDfuHelper().connectDevice(new ConnectParams.Builder().address(MAC).build()); // the DFU helper reports it disconnected
        // The disconnection is delivered on the main looper. Idling it runs that handling before
        // the text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.report_finish), next.getText().toString());
        next.performClick();
        assertEquals(200, shadowOf(page).getResultCode());
    }

    @Test
    public void bluetoothUpgradeOfALampOutOfReachShowsTheConnectionFailure() throws Exception {
        OTABleActivity1 page = openUpgrade(signedInWithLamp(2));
        LocalCloud.get().setOnline(iotId, false); // switched off: it does not answer the connection
        confirmUpgrade(page);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        lampAdvertises();
        // No dialog may exist yet, or the latest one may lack a title view, so both nulls are
        // checked before comparing the title.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d == null ? null : d.findViewById(R.id.mine_dialog_title_textview);
            return title != null && page.getString(R.string.ota_ble_connection_fail).equals(title.getText().toString());
        });
        // The button is back to "next step", so the user can start over. The cloud version stays
        // at 1.0.0.
        assertEquals(page.getString(R.string.ali_sdk_openaccount_text_next_step), ((TextView) page.findViewById(R.id.next)).getText().toString());
        assertEquals("1.0.0", LocalCloud.get().device(iotId).getString("version"));
    }

    @Test
    public void bluetoothUpgradeWithAFailedDownloadShowsTheFailureAndCanBeRetried() throws Exception {
        Activity home = signedInWithLamp(2);
        // Only the product's checksum is replaced, after signedInWithLamp has set the real one.
        // The test expects the page to report the download as failed.
        LocalCloud.get().addProduct("pkLamp", null, java.util.Collections.singletonMap("firmwareMd5", "00000000000000000000000000000000"));
        OTABleActivity1 page = openUpgrade(home);
        confirmUpgrade(page);
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        lampAdvertises();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d == null ? null : d.findViewById(R.id.mine_dialog_title_textview);
            return title != null && page.getString(R.string.ota_ble_upgrade_fail).equals(title.getText().toString());
        });
        TextView next = page.findViewById(R.id.next);
        assertEquals(page.getString(R.string.ali_sdk_openaccount_text_next_step), next.getText().toString());
        // The button stays enabled after the failure, which is what allows a retry.
        assertTrue(next.isEnabled());
        assertEquals("1.0.0", LocalCloud.get().device(iotId).getString("version"));
    }

    @Test
    public void upToDateDeviceHasNothingToInstall() throws Exception {
        Activity home = signedInWithLamp(1);
        // Writing lamp1 again with version 1.1.0 puts the device on the product's firmwareVersion.
        LocalCloud.get().addDevice("pkLamp", "lamp1", java.util.Collections.singletonMap("version", "1.1.0"));
        Bundle bundle = new Bundle();
        bundle.putString("iotId", iotId);
        bundle.putString("productKey", "pkLamp");
        // The bundle carries neither deviceName nor isOwnServerOtaUpgrade, unlike openUpgrade's,
        // so openUpgrade's version assertion is not used here.
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/device/upgrateOTA", bundle);
        OTABleActivity1 page = Robolectric.buildActivity(OTABleActivity1.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView describe = page.findViewById(R.id.tv_upgrade_describe);
        // With nothing newer, the description shows the no-version text and the button is already
        // the finish button.
        await(() -> page.getString(R.string.ota_no_version).equals(describe.getText().toString()));
        TextView next = page.findViewById(R.id.next);
        assertEquals(page.getString(R.string.report_finish), next.getText().toString());
        next.performClick();
        assertTrue(page.isFinishing());
    }
}
