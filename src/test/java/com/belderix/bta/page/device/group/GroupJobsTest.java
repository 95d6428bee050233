/*
 * Drives cloud control group creation from the lamp panel, through the product list and the create
 * screen, and checks the controlGroups rows in the local cloud. groups() signs in, keeps the home
 * screen in main and routes to the group page with the current home id. One test groups two lamps
 * and then finds the group in the list; the other shows that a lone lamp is refused.
 */
package com.belderix.bta.page.device.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.cooking.MainAty;

import java.util.Arrays;
import java.util.HashSet;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Cloud control groups of a home's devices of one product, opened from the panel. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends DeviceJobsBase {
    /**
     * Set by groups() and reused to reopen the panel once a group exists.
     */
    MainAty main;

    Activity groups() {
        signIn(PHONE, PASSWORD);
        main = home();
        return next(go(openPanel(main, "Desk lamp"), "page/device/group", map("homeId", homeId())));
    }

    @Test
    public void createsAGroupOfTheHomesLampsAndListsIt() {
        // Both lamps share product pkLamp, so the create screen offers both.
        String desk = addDevice("pkLamp", "Desk lamp", null, null);
        String bed = addDevice("pkLamp", "Bed lamp", null, null);
        Activity products = groups();
        assertTrue(products instanceof GroupProductListAct); // the home has no group yet
        tapText(products, "pkLamp product");
        Activity create = next(products);
        // The device list loads asynchronously, so the presenter's chosen count is polled until
        // both lamps are chosen.
        await(() -> ((GroupCreateActivity) create).presenter.getAddDeviceCount() == 2); // both lamps are chosen at first
        tapText(create, "Save");
        // Saving writes the row asynchronously, so the test waits for it before reading the first
        // row.
        await(() -> !LocalCloud.get().rows("controlGroups").isEmpty());
        JSONObject group = LocalCloud.get().rows("controlGroups").get(0);
        assertEquals(homeId(), group.getString("homeId"));
        // Compared as sets, so the order in which the iotIds are stored does not matter.
        assertEquals(new HashSet<>(Arrays.asList(desk, bed)), new HashSet<>(group.getJSONArray("iotIds").toJavaList(String.class)));
        assertTrue(next(create) instanceof MainAty);

        // The same route now lands on the group list instead of the product list, because the home
        // has a group.
        Activity list = next(go(openPanel(main, "Desk lamp"), "page/device/group", map("homeId", homeId())));
        assertTrue(list instanceof GroupListAct);
        await(() -> findText(list.getWindow().getDecorView(), group.getString("name")) != null);
    }

    // a group needs at least two devices
    @Test
    public void aSingleDeviceMakesNoGroup() {
        addDevice("pkLamp", "Desk lamp", null, null);
        Activity products = groups();
        tapText(products, "pkLamp product");
        Activity create = next(products);
        // Only one lamp exists, so only one device is chosen.
        await(() -> ((GroupCreateActivity) create).presenter.getAddDeviceCount() == 1);
        tapText(create, "Save");
        // Checked without waiting: the refusal toast appears as soon as Save is tapped.
        assertEquals(create.getString(R.string.device_group_addatleast), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalCloud.get().rows("controlGroups").isEmpty());
    }
}
