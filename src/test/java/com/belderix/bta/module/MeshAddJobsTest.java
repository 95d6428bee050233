package com.belderix.bta.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import static org.robolectric.Shadows.shadowOf;

import com.belderix.bta.module.device.add.AddDeviceVM;
import com.belderix.bta.module.device.add.combo.wifi.ComboWifiActivity;
import com.belderix.bta.module.device.add.cooking.DeviceSupportAty;
import com.belderix.bta.page.deviceadd.qrcode.view.WiFiInputView;
import com.belderix.bta.page.home.cooking.qr.QrAty;
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity;
import com.belderix.bta.page.device.add.R;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device adding, BLE mesh: the add hub, mesh provisioning and binding, nearby scan, combo Wi-Fi, QR codes. */
@RunWith(RobolectricTestRunner.class)
public class MeshAddJobsTest extends MeshAddJobsBase {

    // a lamp found nearby is provisioned into the home's mesh, registered through the phone as gateway and bound
    @Test
    public void aNearbyMeshLampIsProvisionedAndBound() {
        String iotId = meshNearby("mesh", "pkLamp", 7, "lamp-1");
        DeviceSupportAty hub = hub();
        powerOn();
        MeshProvisionActivity provision = tapFound(hub, R.id.rv_device);
        added(provision, iotId);
        JSONObject d = LocalCloud.get().device(iotId);
        assertEquals(Nearby.get("pkLamp", "lamp-1").getString("uuid").toUpperCase(), d.getString("uuid"));
        assertEquals("provisioned", Nearby.get("pkLamp", "lamp-1").getString("state"));
        await(() -> withText(main.getWindow().getDecorView(), "pkLamp lamp") != null);
    }

    // the hub lists the cloud's products by category, its search box finds a model, and a model opens its mesh guide
    @Test
    public void theHubListsSupportedProductsAndSearchesThem() {
        meshNearby("mesh", "pkLamp", 7, "lamp-1");
        DeviceSupportAty hub = hub();
        assertNotNull(withText(hub.findViewById(R.id.rv_product), "Light"));
        android.widget.EditText search = hub.findViewById(R.id.et_search);
        search.setText("heater");
        await(() -> hub.findViewById(R.id.rv_search).getVisibility() == android.view.View.GONE);
        search.setText("lamp");
        android.view.ViewGroup found = hub.findViewById(R.id.rv_search);
        await(() -> found.getVisibility() == android.view.View.VISIBLE && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        MeshProvisionActivity guide = next(hub);
        assertEquals("pkLamp", guide.getIntent().getStringExtra("productKey"));
        await(() -> guide.findViewById(R.id.i_confirm) != null);
    }

    // the hub's scan icon opens the scanner; a product link with pk= opens that product's mesh provisioning
    @Test
    public void aProductLinkQrCodeOpensThatProductsProvisioning() throws Exception {
        meshNearby("mesh", "pkLamp", 7, "lamp-3");
        DeviceSupportAty hub = hub();
        hub.findViewById(R.id.iv_scan).performClick();
        QrAty scanner = next(hub);
        AddDeviceVM vm = new androidx.lifecycle.ViewModelProvider(scanner).get(AddDeviceVM.class);
        await(() -> !vm.getSupportDeviceList().isEmpty());
        show(scanner, "https://www.belderix.com/app/add?pk=pkLamp");
        MeshProvisionActivity provision = next(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals("pkLamp", provision.getIntent().getStringExtra("productKey"));
    }

    private static void show(QrAty scanner, String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        android.graphics.Bitmap code = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) code.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        ((cn.bingoogolapple.qrcode.zbar.ZBarView) scanner.findViewById(R.id.zbarview)).decodeQRCode(code);
    }

    // the hub's scanner reads a cellular device's code (pk and device name); the device, on the network by itself, is bound
    @Test
    public void aCellularDevicesCodeFromTheHubsScannerBindsIt() throws Exception {
        LocalCloud.get().addProduct("pkTracker", "Tracker", map("productModel", "Tracker", "netType", "NET_CELLULAR",
                "categoryName", "Trackers", "linkTypeId", com.alibaba.fastjson.JSONArray.parseArray("[2]")));
        String iotId = Nearby.add("cellular", "pkTracker", "trk01", map("nickName", "Tracker"));
        DeviceSupportAty hub = hub();
        hub.findViewById(R.id.iv_scan).performClick();
        QrAty scanner = next(hub);
        AddDeviceVM vm = new androidx.lifecycle.ViewModelProvider(scanner).get(AddDeviceVM.class);
        await(() -> !vm.getSupportDeviceList().isEmpty());
        show(scanner, "https://qr.example/add?pk=pkTracker&dn=trk01");
        next(scanner); // provisioning
        String me = LocalCloud.get().accountId(PHONE);
        await(() -> me.equals(LocalCloud.get().device(iotId).getString("ownerId")));
        assertEquals(Nearby.get("pkTracker", "trk01").getString("token"), LocalCloud.get().device(iotId).getString("bindToken"));
    }

    // a combo (mesh + Wi-Fi) node found nearby first takes the phone's Wi-Fi over mesh, then is bound
    @Test
    public void aComboNodeGetsTheWifiOverMeshAndIsBound() {
        String iotId = meshNearby("mesh", "pkCombo", 10, "combo-1");
        phoneOnWifi("HomeNet");
        DeviceSupportAty hub = hub();
        powerOn();
        ComboWifiActivity wifi = tapFound(hub, R.id.rv_device);
        WiFiInputView input = wifi.findViewById(R.id.wifi_input);
        await(() -> "HomeNet".equals(input.getSsid()));
        ((android.widget.EditText) input.findViewById(R.id.input_pwd)).setText("secret-1");
        input.getmNextStep().performClick();
        MeshProvisionActivity provision = next(wifi);
        added(provision, iotId);
        assertEquals("HomeNet", Nearby.get("pkCombo", "combo-1").getString("ssid"));
    }

    // a lamp that, waiting, offers only the provisioning service (the proxy one once provisioned) is provisioned and bound
    @Test
    public void aLampOfferingOnlyTheProvisioningServiceIsProvisioned() {
        proxyOnceProvisioned = true;
        String iotId = meshNearby("mesh", "pkLamp", 7, "lamp-7");
        DeviceSupportAty hub = hub();
        powerOn();
        added(tapFound(hub, R.id.rv_device), iotId);
    }

    // With Bluetooth off the hub asks to switch it on and finds nothing
    @Test
    public void withBluetoothOffTheHubAsksToSwitchItOn() {
        meshNearby("mesh", "pkLamp", 7, "lamp-5");
        DeviceSupportAty hub = hub(false);
        powerOn();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(withText(d.getWindow().getDecorView(), hub.getString(R.string.component_unopened_ble_service)));
        assertEquals(0, ((android.view.ViewGroup) hub.findViewById(R.id.rv_device)).getChildCount());
    }

    // A node another account still owns is taken over (its product shares by ownership) and bound to this account
    @Test
    public void aNodeOwnedByAnotherAccountIsTakenOver() {
        String iotId = meshNearby("mesh", "pkLamp", 7, "lamp-6");
        LocalCloud.get().bindDevice(LocalCloud.get().addAccount("13900000009", "pw"), iotId, null);
        DeviceSupportAty hub = hub();
        powerOn();
        added(tapFound(hub, R.id.rv_device), iotId);
    }
}
