package com.belderix.bta.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.module.find.DeviceNearActivity;
import com.belderix.bta.module.view.DeviceWaterView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionJobsBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The category search screen (page/categorySearch) and the codes the scan page hands it; the search for a product's devices nearby (page/deviceSearch); the nearby page. */
@RunWith(RobolectricTestRunner.class)
public class SearchAddJobsTest extends ProvisionJobsBase {

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    private static SearchActivity search() {
        Router.getInstance().toUrl(main, "page/categorySearch");
        return next(main);
    }

    /** The scan page (page/scan, for request 1111) hands back the code it read. */
    private static void scanned(SearchActivity search, String code) {
        shadowOf(search).callOnActivityResult(1111, Activity.RESULT_OK, scanResult(code));
    }

    @Test
    public void productFoundByNameIsProvisioned() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2);
        product("pkLamp", "Desk lamp", "NET_WIFI", 2);
        String iotId = Nearby.add("wifi", "pkPlug", "plug01", null);
        String me = start();
        SearchActivity search = search();
        ((EditText) search.findViewById(R.id.et_name)).setText("plug");
        await(() -> findText(search.getWindow().getDecorView(), "Smart plug") != null);
        assertTrue(findText(search.getWindow().getDecorView(), "Desk lamp") == null);
        tapText(search, "Smart plug");
        ProvisionActivity prov = next(search);
        giveWifi(prov, "secret88");
        await(prov::isFinishing);
        assertEquals(me, LocalCloud.get().device(iotId).getString("ownerId"));
        await(() -> homeLists("Smart plug"));
    }

    @Test // a cellular tracker is on the network by itself: its code leads straight to binding
    public void cellularDeviceIsBoundFromItsCode() {
        product("pkTracker", "Tracker", "NET_CELLULAR", 2);
        String iotId = Nearby.add("cellular", "pkTracker", "trk01", map("nickName", "Tracker"));
        String me = start();
        SearchActivity search = search();
        scanned(search, "https://qr.example/add?pk=pkTracker&dn=trk01");
        ProvisionActivity prov = next(search);
        await(() -> me.equals(LocalCloud.get().device(iotId).getString("ownerId")));
        assertEquals(Nearby.get("pkTracker", "trk01").getString("token"), LocalCloud.get().device(iotId).getString("bindToken"));
        assertEquals(homeId(), LocalCloud.get().device(iotId).getString("homeId"));
        await(() -> homeLists("Tracker"));
    }

    @Test // a Zigbee sensor joins the gateway the user picks, which lets it in
    public void zigbeeSensorJoinsThePickedGatewayAndIsBound() {
        product("pkHub", "Hub", "NET_WIFI", 2, "nodeType", "GATEWAY");
        product("pkSensor", "Door sensor", "NET_ZIGBEE", 2);
        String me = LocalCloud.get().addAccount(PHONE, PASSWORD);
        String hall = LocalCloud.get().addDevice("pkHub", "hub01", map("nickName", "Hall hub", "status", 1));
        String attic = LocalCloud.get().addDevice("pkHub", "hub02", map("nickName", "Attic hub", "status", 1));
        LocalCloud.get().bindDevice(me, hall, homeId());
        LocalCloud.get().bindDevice(me, attic, homeId());
        String iotId = Nearby.add("zigbee", "pkSensor", "door01", map("nickName", "Door sensor"));
        start();
        SearchActivity search = search();
        scanned(search, "https://qr.example/add?pk=pkSensor&dn=door01");
        Activity gateways = next(search); // page/zigbee: which gateway?
        await(() -> findText(gateways.getWindow().getDecorView(), "Attic hub") != null);
        tapText(gateways, "Attic hub");
        ProvisionActivity prov = next(gateways);
        guideOk(prov);
        await(() -> me.equals(LocalCloud.get().device(iotId).getString("ownerId")));
        JSONObject d = LocalCloud.get().device(iotId);
        assertEquals(attic, d.getString("gatewayIotId"));
        assertEquals(1, d.getIntValue("status"));
        await(() -> homeLists("Door sensor"));
    }

    @Test // a code that is no add link (here a Wi-Fi login code) is refused with a message
    public void aCodeThatIsNoAddLinkIsRefusedWithAMessage() {
        start();
        SearchActivity search = search();
        scanned(search, "WIFI:S:Home;T:WPA;P:secret88;;");
        await(() -> search.getString(R.string.deviceadd_qrcode_fail_identify).equals(toast()));
        assertTrue(!search.isFinishing());
    }

    @Test // an experience code adds a virtual device (its panel route link://router/<pk> has no page here)
    public void experienceCodeAddsAVirtualDevice() {
        product("pkDemo", "Demo lamp", "NET_WIFI", 2);
        String me = start();
        SearchActivity search = search();
        scanned(search, "https://qr.example/add?experience_pk=pkDemo");
        await(() -> LocalCloud.get().rows("devices").stream().anyMatch(x -> "pkDemo".equals(x.getString("productKey"))));
        JSONObject d = LocalCloud.get().rows("devices").stream().filter(x -> "pkDemo".equals(x.getString("productKey"))).findFirst().get();
        assertEquals(me, d.getString("ownerId"));
        assertTrue(d.getString("deviceName").startsWith("virtual_"));
        await(search::isFinishing);
        await(() -> homeLists("Demo lamp"));
    }

    @Test // two plugs of the product searched for are found in one go: each is told to the list as a new row
    public void devicesFoundTogetherAreEachInsertedIntoTheList() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2);
        Nearby.join(Nearby.add("wifi", "pkPlug", "plug01", null), "HomeNet");
        Nearby.join(Nearby.add("wifi", "pkPlug", "plug02", null), "HomeNet");
        start();
        ShadowChoreographer.setPaused(true); // the scan ripple asks for frames for as long as the page is open
        Bundle query = new Bundle();
        query.putString("productKey", "pkPlug");
        Router.getInstance().toUrl(main, "page/deviceSearch", query);
        Activity page = next(main);
        RecyclerView found = page.findViewById(R.id.device_add_find_rv);
        int[] inserted = {0};
        found.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return found.getAdapter().getItemCount() == 3; // two rows above the list's foot
        });
        assertEquals(2, inserted[0]);
    }

    @Test // the nearby page left and come back to at once: its ripple still starts one ring a second
    public void theRippleKeepsItsPaceWhenTheNearbyPageComesBackAtOnce() throws Exception {
        start();
        ShadowChoreographer.setPaused(true); // the scan ripple asks for frames for as long as the page is open
        ActivityController<DeviceNearActivity> near = Robolectric.buildActivity(DeviceNearActivity.class,
                new Intent(main, DeviceNearActivity.class)).setup();
        Field rings = DeviceWaterView.class.getDeclaredField("mAnimatorList");
        rings.setAccessible(true);
        List<?> ripple = (List<?>) rings.get(near.get().findViewById(R.id.spreadView));
        List<Object> started = new ArrayList<>(ripple);
        near.pause().resume();
        for (int i = 0; i < 156; i++) { // two and a half seconds of frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        List<Object> since = new ArrayList<>(ripple);
        since.removeAll(started);
        assertEquals(3, since.size()); // on coming back, and a second and two seconds later
    }
}
