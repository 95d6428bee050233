/*
 * Robolectric jobs that open the lamp's countdown screen from its panel, save, and check what the
 * local cloud stored. Each test first adds the "Desk lamp" device with the PRODUCT thing model,
 * then calls countdown(). That helper signs in, routes from the panel to the countdown page and
 * waits until the edit screen shows the Power property. One test saves and checks the stored
 * CountDownList struct, the toast and the list row; the other takes the device offline before
 * saving and expects a failure toast with nothing stored.
 */
package com.belderix.bta.page.device.countdown.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;

import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Countdowns kept on the device (its CountDownList property), opened from the panel. */
@RunWith(RobolectricTestRunner.class)
public class CountdownJobsTest extends DeviceJobsBase {

    /** A light whose thing model holds a countdown of its power switch. */
    static final Map<String, Object> PRODUCT = map("properties", JSON.parseArray("[{\"identifier\":\"PowerSwitch\",\"name\":\"Power\","
            + "\"accessMode\":\"rw\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"Off\",\"1\":\"On\"}}},"
            + "{\"identifier\":\"CountDownList\",\"name\":\"Countdown\",\"accessMode\":\"rw\",\"dataType\":{\"type\":\"struct\",\"specs\":["
            + "{\"identifier\":\"Target\",\"name\":\"Target\",\"dataType\":{\"type\":\"text\",\"specs\":{}}},"
            + "{\"identifier\":\"Contents\",\"name\":\"Contents\",\"dataType\":{\"type\":\"text\",\"specs\":{}}},"
            + "{\"identifier\":\"PowerSwitch\",\"name\":\"Power\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"Off\",\"1\":\"On\"}}}]}}]"));

    /**
     * Precondition: a device named "Desk lamp" must already exist, because openPanel finds the
     * panel by that nickname.
     */
    Activity countdown(String iotId) {
        signIn(PHONE, PASSWORD);
        Activity panel = openPanel(home(), "Desk lamp");
        Activity edit = next(go(panel, "page/device/countdown", map("iotId", iotId)));
        assertTrue(edit instanceof CountdownActivity); // one countdown, none set yet
        // The property name is filled in after the screen starts, so the test polls; "Power" is
        // the name the PRODUCT thing model gives PowerSwitch.
        await(() -> edit.findViewById(R.id.tv_property_name) != null
                && "Power".contentEquals(((TextView) edit.findViewById(R.id.tv_property_name)).getText()));
        return edit;
    }

    @Test
    public void panelSetsAFiveMinuteCountdown() {
        String iotId = addDevice("pkLamp", "Desk lamp", PRODUCT, map("PowerSwitch", 1));
        Activity edit = countdown(iotId);
        // Saving without changing anything keeps the screen's defaults, so the stored countdown
        // comes out as five minutes.
        tapText(edit, "Save");
        // After the save the edit screen starts the countdown list, which next() waits for and
        // builds.
        Activity list = next(edit);
        JSONObject value = (JSONObject) property(iotId, "CountDownList");
        assertEquals("PowerSwitch", value.getString("Target"));
        // Contents must be the switch identifier, a 0 or 1 value, then 1, then 300 (five minutes
        // in seconds), then digits. The assertion message is the actual Contents, so a mismatch
        // prints it.
        assertTrue(value.getString("Contents"), value.getString("Contents").matches("PowerSwitch-[01]-1-300-\\d+"));
        assertEquals(edit.getString(R.string.home_save_success), ShadowToast.getTextOfLatestToast());
        ViewGroup rows = list.findViewById(R.id.recycler_view);
        // The list's rows are bound after layout, so the test waits for at least one child before
        // reading it.
        await(() -> rows.getChildCount() > 0);
        assertEquals("Power", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_property)).getText().toString());
    }

    // the device refuses the countdown (it is offline): the failure is shown, nothing is stored
    @Test
    public void offlineDeviceShowsTheFailure() {
        String iotId = addDevice("pkLamp", "Desk lamp", PRODUCT, map("PowerSwitch", 1));
        Activity edit = countdown(iotId);
        // The device goes offline only after the edit screen has loaded, so only the save request
        // meets the refusal.
        LocalCloud.get().setOnline(iotId, false);
        tapText(edit, "Save");
        // The failure reaches the screen asynchronously, so the toast text is polled.
        await(() -> edit.getString(R.string.home_save_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Null means the property was never written to the device.
        assertNull(property(iotId, "CountDownList"));
    }
}
