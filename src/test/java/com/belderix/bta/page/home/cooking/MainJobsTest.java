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

/** H1 and D1: the cooking home screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends HomeJobsBase {

    static boolean meshOf(String homeId) {
        return LocalCloud.get().rows("meshes").stream().anyMatch(m -> homeId.equals(m.getString("home_id")));
    }

    // H1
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

    // H1: an account that has a home keeps it
    @Test
    public void aLaterStartKeepsTheExistingHome() {
        LocalCloud.get().addHome(LocalCloud.get().addAccount(PHONE, "pw123456"), "Flat"); // before the app sees the account
        account(null);
        launch();
        await(() -> meshOf(homeId("Flat")));
        assertEquals(1, LocalCloud.get().rows("homes").size());
    }

    // D1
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

    // D1: nothing bound yet offers to add a device
    @Test
    public void withoutDevicesTheAddViewShows() {
        account("Flat");
        MainAty main = launch();
        await(() -> main.findViewById(R.id.rv_tab).getVisibility() == View.GONE);
        assertTrue(main.findViewById(R.id.add_device_view).isShown());
    }
}
