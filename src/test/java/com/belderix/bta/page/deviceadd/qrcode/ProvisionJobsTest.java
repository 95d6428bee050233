/*
 * Tests Wi-Fi device provisioning end to end against the local cloud and a simulated nearby
 * device. It covers a successful join and bind, a wrong password that ends in a timeout, a device
 * another account already owns, and the panel's route into provisioning. Most tests register a
 * Wi-Fi plug product, add a nearby device, start the app signed in on "HomeNet" and pick the
 * product from the add list. Outcomes are read from the cloud's device record and the nearby
 * device's state.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvisionJobsTest extends ProvisionJobsBase {

    @Test
    public void wifiPlugJoinsTheHomeWifiAndIsBound() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2);
        // The nearby plug only accepts "secret88", which drives the success and timeout cases.
        String iotId = Nearby.add("wifi", "pkPlug", "plug01", map("wifiPassword", "secret88"));
        String me = start();
        ProvisionActivity prov = pick("Smart plug");
        // The SSID field is prefilled from the phone's current Wi-Fi connection.
        assertEquals("HomeNet", ((android.widget.EditText) prov.findViewById(com.belderix.bta.page.device.add.qrcode.R.id.input_ssid)).getText().toString());
        giveWifi(prov, "secret88");
        // Success finishes the provisioning activity; only after that are the toast and the cloud
        // record checked.
        await(prov::isFinishing);
        assertEquals("Add device success", toast());
        JSONObject d = LocalCloud.get().device(iotId);
        assertEquals(me, d.getString("ownerId"));
        assertEquals(homeId(), d.getString("homeId"));
        assertEquals("HomeNet", Nearby.get("pkPlug", "plug01").getString("ssid"));
        // Scrolls the home list row by row until the product's name appears.
        await(() -> homeLists("Smart plug"));
    }

    @Test // a wrong Wi-Fi password - the device never comes online, the attempt times out
    public void wrongWifiPasswordEndsInTimeout() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2);
        String iotId = Nearby.add("wifi", "pkPlug", "plug01", map("wifiPassword", "secret88"));
        start();
        ProvisionActivity prov = pick("Smart plug");
        giveWifi(prov, "secret99");
        await(() -> prov.findViewById(com.belderix.bta.page.device.add.qrcode.R.id.btn_retry) != null);
        // Advances the main looper by 121 seconds so that the provisioning timeout fires.
        waitFor(Duration.ofSeconds(121));
        await(() -> failShown(prov));
        assertEquals(prov.getString(com.belderix.bta.page.device.add.qrcode.R.string.deviceadd_error_conn_wifi_timeout), toast());
        assertFalse(prov.isFinishing());
        // The device stays without an owner and the plug stays "waiting", so neither the join nor
        // the bind happened.
        assertNull(LocalCloud.get().device(iotId).getString("ownerId"));
        assertEquals("waiting", Nearby.get("pkPlug", "plug01").getString("state"));
    }

    @Test // the cloud refuses to bind a device another account owns
    public void deviceOfAnotherAccountIsRefused() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2);
        String iotId = Nearby.add("wifi", "pkPlug", "plug01", null);
        String other = LocalCloud.get().addAccount("13900000002", "pw");
        // The device is bound in another account's home before the app starts, so the app's own
        // bind is refused.
        LocalCloud.get().bindDevice(other, iotId, LocalCloud.get().addHome(other, "Theirs"));
        start();
        ProvisionActivity prov = pick("Smart plug");
        giveWifi(prov, "secret88");
        await(() -> failShown(prov));
        assertFalse(prov.isFinishing());
        assertEquals(other, LocalCloud.get().device(iotId).getString("ownerId"));
    }

    @Test // a device panel opens provisioning by the router, whose URL carries scheme and host
    public void aPanelOpensProvisioning() {
        addDevice("pkPlug", "Desk plug", null, null);
        start();
        // Routing from the panel with a productKey must land on the provisioning activity.
        assertTrue(go(openPanel(home(), "Desk plug"), "page/provision", map("productKey", "pkPlug")) instanceof ProvisionActivity);
    }
}
