/*
 * Simulates the phone's Bluetooth and network on Robolectric shadows so that the app's scan, GATT
 * and provisioning code talk to localcloud.Nearby's nodes. A job seeds a product and its node with
 * meshNearby, opens the hub with hub, and calls powerOn. A daemon thread then posts advertise to
 * the main looper every 200 ms, and the job taps a row with tapFound and waits with added.
 * advertise sends scan results and installs a connect interceptor, whose link builds the node's
 * services and passes writes to Nearby.meshWrite. powerOff clears airOn and proxyOnceProvisioned
 * after each job and destroys open pages; main is set by each hub call.
 */
package com.belderix.bta.module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import android.app.Activity;
import android.view.ViewGroup;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import com.belderix.bta.StartActivity;
import com.belderix.bta.module.device.add.cooking.DeviceSupportAty;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.home.cooking.MainAty;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import localcloud.Nearby;

import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Steps the mesh add jobs share. The phone's Bluetooth is Robolectric's, carried here for the
 * simulated nodes of localcloud.Nearby: each mesh node advertises per Nearby.advert, a GATT link to
 * it offers the mesh proxy service (and the provisioning service while it waits), writes reach
 * Nearby.meshWrite and its answers come back as notifications, a little later, as over the air.
 * Provisioned, the node swaps its provisioning service for the proxy one (GATT service changed).
 */
public abstract class MeshAddJobsBase extends DeviceJobsBase {
    /**
     * Full 128-bit forms of 16-bit ids: the provisioning (1827) and proxy (1828) services, the in
     * and out characteristics of each, and the client characteristic configuration descriptor
     * (2902) through which notifications are enabled.
     */
    private static final UUID PROV = uuid("1827"), PROXY = uuid("1828"), PROV_IN = uuid("2ADB"), PROV_OUT = uuid("2ADC"),
            PROXY_IN = uuid("2ADD"), PROXY_OUT = uuid("2ADE"), CCCD = uuid("2902");

    /** A product of this link type (7 mesh, 10 combo mesh+Wi-Fi) and a node of it waiting near the phone. */
    protected static String meshNearby(String radio, String pk, int linkType, String dn) {
        // linkTypeId is a one-element JSON array built from the number, so 7 gives [7]. The name
        // is the key plus " lamp", so pkLamp becomes "pkLamp lamp", the text a job later waits for
        // on the home screen.
        localcloud.LocalCloud.get().addProduct(pk, pk + " lamp", map("linkTypeId", com.alibaba.fastjson.JSONArray.parseArray("[" + linkType + "]"),
                "netType", "NET_BT", "image", "http://127.0.0.1/" + pk + ".png"));
        // The id that Nearby.add returns is what added and the jobs use to look the device up as
        // its iotId.
        return Nearby.add(radio, pk, dn, null);
    }

    /** The signed-in app's home screen (MainAty, from the launcher) opens the add-device hub from its add icon. */
    protected static DeviceSupportAty hub() {
        DeviceSupportAty hub = hub(true);
        // Waits until rv_model holds at least one row before the hub is handed to a job.
        await(() -> ((ViewGroup) hub.findViewById(R.id.rv_model)).getChildCount() > 0);
        return hub;
    }

    protected static DeviceSupportAty hub(boolean bluetooth) {
        // The order is account and home, then radios, then the adapter state the job asked for,
        // which overrides the enabling done in radioOn.
        signIn(PHONE, PASSWORD);
        homeId();
        radioOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        // StartActivity runs from the launcher intent, and MainAty is built from the intent it
        // started, as on a real launch.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        main = Robolectric.buildActivity(MainAty.class, shadowOf(start).getNextStartedActivity()).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request
        main.findViewById(com.belderix.bta.R.id.iv_add_device).performClick();
        return next(main);
    }

    /**
     * The home screen opened by the last hub call; jobs search its window for the added device.
     */
    protected static MainAty main;

    /** Taps a found device; the first tap of a home without a mesh key only fetches it, so the user taps again. */
    protected static <T extends Activity> T tapFound(Activity screen, int list) {
        ViewGroup rv = screen.findViewById(list);
        await(() -> rv.getChildCount() > 0);
        // Whether the home already has a net key decides between one tap and two.
        boolean hadKey = !meshKey().isEmpty();
        // The time of the first tap is kept so the second one lands more than 600 ms later: with
        // the first tap at t and the key stored at t+100, the second tap waits until after t+600.
        long tap = System.currentTimeMillis();
        rv.getChildAt(0).performClick();
        if (!hadKey) {
            await(() -> !meshKey().isEmpty() && System.currentTimeMillis() - tap > 600); // a row takes one tap per half second
            rv.getChildAt(0).performClick();
        }
        // Returns the screen the final tap started, typed by the caller's assignment.
        return next(screen);
    }

    protected static String meshKey() {
        // Reads the preference store's net key for whichever home is current.
        return MXPreference.INSTANCE.getNetKeyByHome(MXPreference.INSTANCE.getCurrentHomeId());
    }

    /** Lets provisioning run (Bluetooth and mesh steps are timed) until the device is bound to the account and the page closes. */
    protected static void added(Activity provision, String iotId) {
        // The account id is read once, and the loop compares it first, so a device with no owner
        // yet simply keeps the wait going.
        String account = localcloud.LocalCloud.get().accountId(PHONE);
        await(() -> {
            // runSoonTasks runs on every poll so the timed steps keep moving while the job waits.
            runSoonTasks();
            // Both conditions must hold: the cloud row is owned by this account and the provision
            // page is closing.
            return account.equals(localcloud.LocalCloud.get().device(iotId).getString("ownerId")) && provision.isFinishing();
        });
    }

    /** The phone is on this 2.4 GHz Wi-Fi network. */
    protected static void phoneOnWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // A connected network of Wi-Fi type becomes the active one.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // getSSID reports names wrapped in double quotes, so the SSID is stored that way.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setRssi(-50);
        // 2437 MHz lies in the 2.4 GHz band, as the method promises.
        shadowOf(info).setFrequency(2437);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Bluetooth, location and their permissions on. */
    protected static void radioOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The location and Bluetooth runtime permissions, plus CAMERA, are granted up front so the
        // app's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers report as enabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Written by the test thread and read by the advertiser thread and by main-looper posts, hence
     * volatile.
     */
    private static volatile boolean airOn;

    /** Set by a job: its waiting nodes offer only the provisioning service, and the proxy one once provisioned. */
    protected static volatile boolean proxyOnceProvisioned;

    /** The nearby mesh nodes power up: each advertises (every 200 ms) to the scans running then. */
    protected static void powerOn() {
        // Set before the thread starts, so its first loop check already sees true.
        airOn = true;
        Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            while (airOn) {
                // Each round is posted to the main looper, so advertise touches the shadows and
                // calls the app's callbacks on the main thread rather than on this one.
                main.post(MeshAddJobsBase::advertise);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a thread left sleeping never holds the JVM open; it ends when airOn
        // turns false or when it is interrupted.
        t.setDaemon(true);
        t.start();
    }

    /** The app's process ends: its pages are destroyed, so what they observe no longer reaches them. */
    @After
    public void powerOff() throws ReflectiveOperationException {
        // Stops the advertiser thread at its next check and turns posts already queued into
        // no-ops.
        airOn = false;
        // Cleared so that a later job starts with waiting nodes that also offer the proxy service.
        proxyOnceProvisioned = false;
        // BaseApplication keeps its open pages in the static list mActivities, which is read
        // reflectively.
        java.lang.reflect.Field pages = com.belderix.bta.base.BaseApplication.class.getDeclaredField("mActivities");
        pages.setAccessible(true);
        // Iterates over a copy, since a page that is destroyed may change that list during the
        // loop.
        for (Object page : new ArrayList<>((java.util.List<?>) pages.get(null))) {
            // Only ComponentActivity pages have a LifecycleRegistry to move, and their state is
            // set straight to DESTROYED.
            if (page instanceof androidx.activity.ComponentActivity) {
                ((androidx.lifecycle.LifecycleRegistry) ((androidx.activity.ComponentActivity) page).getLifecycle())
                        .setCurrentState(androidx.lifecycle.Lifecycle.State.DESTROYED);
            }
        }
    }

    private static void advertise() {
        // Posts queued before powerOff still run, so the flag is checked again here.
        if (!airOn) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Every node Nearby knows is visited, and nodes without a current advert are skipped.
        for (com.alibaba.fastjson.JSONObject n : Nearby.find(null, null)) {
            com.alibaba.fastjson.JSONObject ad = Nearby.advert(n.getString("iotId"));
            if (ad == null) continue;
            // getRemoteDevice accepts only upper-case addresses.
            String mac = ad.getString("mac").toUpperCase();
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName(ad.getString("name"));
            // The interceptor is set on each advert, so any GATT connect to this device runs link;
            // a node counts as waiting when its advert names service 1827.
            shadowOf(device).setGattConnectionInterceptor(gatt -> link(gatt, mac, "1827".equals(ad.getString("service"))));
            ScanResult result = new ScanResult(device, record(ad), -50, System.nanoTime());
            // Walks a copy of the active scans, since a callback may stop a scan while the list is
            // walked. A scan with no filters gets every result; otherwise one matching filter lets
            // it through, so a filter on 1828 drops a node advertising 1827.
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
                if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                        || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    private static ScanRecord record(com.alibaba.fastjson.JSONObject ad) {
        // serviceData is a hex string, and service is a 16-bit id in hex, so "1827" parses to
        // 0x1827.
        byte[] data = hex(ad.getString("serviceData"));
        int id = Integer.parseInt(ad.getString("service"), 16);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Three AD structures in the standard length-type-value layout follow: flags, the complete
        // 16-bit service UUID list, and service data.
        b.write(2); b.write(0x01); b.write(0x06);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so 0x1827 goes out little-endian
        // as 0x27 and then 0x18.
        b.write(3); b.write(0x03); b.write(id); b.write(id >> 8);
        // The length byte counts the type byte, the two UUID bytes and the data, so 4 data bytes
        // give 7.
        b.write(3 + data.length); b.write(0x16); b.write(id); b.write(id >> 8); b.write(data, 0, data.length);
        try {
            // parseFromBytes is reached by reflection, and any reflection failure fails the job as
            // an AssertionError.
            return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) b.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void link(BluetoothGatt gatt, String mac, boolean waiting) {
        ShadowBluetoothGatt g = shadowOf(gatt);
        // A one-element array lets the write callback fill in the proxy service later from inside
        // its lambda. A waiting node under proxyOnceProvisioned starts without the proxy service,
        // and a node that is not waiting gets no provisioning service.
        BluetoothGattService[] proxy = {waiting && proxyOnceProvisioned ? null : service(g, PROXY, PROXY_IN, PROXY_OUT)};
        BluetoothGattService prov = waiting ? service(g, PROV, PROV_IN, PROV_OUT) : null;
        // The app's callback is captured before the Relay replaces it, and the Relay keeps
        // forwarding to it.
        BluetoothGattCallback app = g.getGattCallback();
        Handler air = new Handler(Looper.getMainLooper());
        g.setGattCallback(new Relay(app) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // The app gets its write confirmation first, and only then the node's answers.
                super.onCharacteristicWrite(gatt, c, status);
                byte[] pdu = c.getValue();
                // A write to the provisioning input is answered on the provisioning output; any
                // other write is answered on the proxy output.
                BluetoothGattCharacteristic out = (c.getUuid().equals(PROV_IN) ? prov : proxy[0]).getCharacteristic(
                        c.getUuid().equals(PROV_IN) ? PROV_OUT : PROXY_OUT);
                for (byte[] answer : Nearby.meshWrite(mac, pdu)) {
                    // Each answer is posted on its own, so it arrives after the write returns as
                    // one notification, with the value set just before the callback reads it.
                    air.post(() -> {
                        out.setValue(answer);
                        app.onCharacteristicChanged(gatt, out);
                    });
                }
                // When the link has a provisioning service, a written PDU starting 0x03 0x07 ends
                // provisioning. The provisioning service is then removed, the proxy service is
                // added if it is absent, and the app is told that the services changed.
                if (prov != null && pdu.length > 1 && pdu[0] == 0x03 && pdu[1] == 0x07) {
                    air.post(() -> {
                        g.removeDiscoverableService(prov);
                        if (proxy[0] == null) proxy[0] = service(g, PROXY, PROXY_IN, PROXY_OUT);
                        app.onServiceChanged(gatt);
                    });
                }
            }
        });
        // The connection is reported on a later main-looper turn, after connectGatt has returned
        // and the callback has been swapped.
        air.post(() -> g.notifyConnection(mac));
    }

    private static BluetoothGattService service(ShadowBluetoothGatt g, UUID id, UUID in, UUID out) {
        BluetoothGattService s = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The in characteristic takes writes without response, and the out characteristic notifies
        // through its CCCD.
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(in, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(out, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(w);
        s.addCharacteristic(n);
        // Allowing notification lets the app switch it on against the shadow, and adding the
        // service as discoverable makes service discovery return it.
        g.allowCharacteristicNotification(n);
        g.addDiscoverableService(s);
        // Returned so that link can later remove the service or look up its out characteristic.
        return s;
    }

    private static UUID uuid(String short16) {
        // Expands a 16-bit id on the Bluetooth base UUID, so "1827" gives
        // 00001827-0000-1000-8000-00805F9B34FB.
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805F9B34FB");
    }

    private static byte[] hex(String hex) {
        // Takes two hex digits per byte, so "0a1b" gives 0x0A and 0x1B; a trailing odd digit is
        // dropped by the halving.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Hands every GATT event on to the app's callback. */
    private static class Relay extends BluetoothGattCallback {
        /**
         * The app's own callback, which receives every event; link's subclass adds the node's
         * behaviour on writes only.
         */
        final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { app.onCharacteristicRead(g, c, s); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { app.onCharacteristicWrite(g, c, s); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorRead(g, d, s); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
        @Override public void onMtuChanged(BluetoothGatt g, int m, int s) { app.onMtuChanged(g, m, s); }
        @Override public void onPhyUpdate(BluetoothGatt g, int t, int r, int s) { app.onPhyUpdate(g, t, r, s); }
        @Override public void onPhyRead(BluetoothGatt g, int t, int r, int s) { app.onPhyRead(g, t, r, s); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int r, int s) { app.onReadRemoteRssi(g, r, s); }
        @Override public void onReliableWriteCompleted(BluetoothGatt g, int s) { app.onReliableWriteCompleted(g, s); }
        @Override public void onServiceChanged(BluetoothGatt g) { app.onServiceChanged(g); }
    }
}
