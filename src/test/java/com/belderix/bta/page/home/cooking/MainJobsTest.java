package com.belderix.bta.page.home.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belderix.bta.R;
import com.belderix.bta.page.device.home.HomeJobsBase;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cooking home screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends HomeJobsBase {

    static boolean meshOf(String homeId) {
        return LocalCloud.get().rows("meshes").stream().anyMatch(m -> homeId.equals(m.getString("home_id")));
    }

    @Test
    public void theFirstStartCreatesTheDefaultHome() {
        String acc = account(null);
        MainAty main = launch();
        await(() -> !LocalCloud.get().rows("homes").isEmpty());
        JSONObject home = LocalCloud.get().rows("homes").get(0);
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
        await(() -> meshOf(homeId("Flat")));
        assertEquals(1, LocalCloud.get().rows("homes").size());
    }

    @Test
    public void myDevicesAreListedByTab() {
        String acc = account("Flat");
        String flat = homeId("Flat");
        device(acc, "pkOven", "My oven", flat, null);
        LocalCloud.get().addProduct("pkCam", "Camera", Map.of("cateType", 2));
        device(acc, "pkCam", "Door camera", flat, null);
        MainAty main = started(launch());
        await(() -> shows(main, "My oven"));
        assertFalse(shows(main, "Door camera"));
        assertTrue(((TextView) main.findViewById(R.id.tv_home_login)).getText().toString().contains(PHONE));

        tapText(main, main.getString(R.string.main_tab_safe));
        await(() -> shows(main, "Door camera") && !shows(main, "My oven"));
    }

    // nothing bound yet offers to add a device
    @Test
    public void withoutDevicesTheAddViewShows() {
        account("Flat");
        MainAty main = launch();
        await(() -> main.findViewById(R.id.rv_tab).getVisibility() == View.GONE);
        assertTrue(main.findViewById(R.id.add_device_view).isShown());
    }

    private static int iconAlpha(MainAty main, String name) {
        View row = row(main, name); // null while the row is being redrawn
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
        channel.dispatchDownstream("/thing/status", "{\"iotId\":\"" + ovenA + "\",\"status\":{\"value\":1,\"time\":2000}}");
        channel.dispatchDownstream("/thing/status", "{\"iotId\":\"" + ovenB + "\",\"status\":{\"value\":3,\"time\":1500}}");
        await(() -> iconAlpha(main, "Oven B") == 100); // offline rows are dimmed
        assertEquals(255, iconAlpha(main, "Oven A"));
    }

    // an offline device on the security tab is dimmed
    @Test
    public void anOfflineSecurityDeviceIsDimmed() {
        String acc = account("Flat");
        LocalCloud.get().addProduct("pkCam", "Camera", Map.of("cateType", 2));
        LocalCloud.get().bindDevice(acc, LocalCloud.get().addDevice("pkCam", "dn-cam",
                Map.of("nickName", "Door camera", "status", 3)), homeId("Flat"));
        MainAty main = started(launch());
        tapText(main, main.getString(R.string.main_tab_safe));
        await(() -> shows(main, "Door camera"));
        assertEquals(100, iconAlpha(main, "Door camera"));
    }
}
