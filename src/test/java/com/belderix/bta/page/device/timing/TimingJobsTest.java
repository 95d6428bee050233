/*
 * Tests the local-timer pages of a device: creating a timer, toggling and deleting timers from the
 * list, a refused change on an offline device, and timers of products that have extra fields. Each
 * test adds a light whose thing model declares a LocalTimer array of a chosen size and opens its
 * panel. It then routes to the timing page, which opens the create page when there is no timer and
 * the list otherwise. Results are read back from the device's LocalTimer property in the local
 * cloud, one JSON object per slot, after waiting until the cloud holds it.
 */
package com.belderix.bta.page.device.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;

import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local timers kept on the device (its LocalTimer property), opened from the panel. */
@RunWith(RobolectricTestRunner.class)
public class TimingJobsTest extends DeviceJobsBase {

    /** A light whose thing model holds `slots` local timers that switch its power. */
    static Map<String, Object> product(int slots) {
        // By default the timer's only extra field is PowerSwitch, so a timer just switches the
        // power on or off.
        return product(slots, "{\"identifier\":\"PowerSwitch\",\"name\":\"Power\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"Off\",\"1\":\"On\"}}}");
    }

    /** The same light, its timers setting the given fields. */
    static Map<String, Object> product(int slots, String fields) {
        // `fields` is spliced as raw JSON into the struct after Timer, Enable and IsValid, so it
        // must be one or more comma-separated member objects with no trailing comma; `slots`
        // becomes the array's size.
        return map("properties", JSON.parseArray("[{\"identifier\":\"PowerSwitch\",\"name\":\"Power\",\"accessMode\":\"rw\","
                + "\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"Off\",\"1\":\"On\"}}},"
                + "{\"identifier\":\"LocalTimer\",\"name\":\"Local timer\",\"accessMode\":\"rw\",\"dataType\":{\"type\":\"array\","
                + "\"specs\":{\"size\":" + slots + ",\"item\":{\"type\":\"struct\",\"specs\":["
                + "{\"identifier\":\"Timer\",\"name\":\"Timer\",\"dataType\":{\"type\":\"text\",\"specs\":{\"length\":\"255\"}}},"
                + "{\"identifier\":\"Enable\",\"name\":\"Enable\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"No\",\"1\":\"Yes\"}}},"
                + "{\"identifier\":\"IsValid\",\"name\":\"Valid\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"No\",\"1\":\"Yes\"}}},"
                + fields + "]}}}}]"));
    }

    /**
     * Signs in, opens the panel of the device nicknamed "Desk lamp", routes to the timing page
     * with this iotId and returns the activity that page starts, so the device must have been
     * added under that name.
     */
    Activity timers(String iotId) {
        signIn(PHONE, PASSWORD);
        Activity panel = openPanel(home(), "Desk lamp");
        return next(go(panel, "page/device/timing", map("iotId", iotId)));
    }

    static JSONObject timer(String iotId, int slot) {
        // Reads the property as an array and takes the object at `slot`; this fails while the
        // property is still unset, so callers wait for it first.
        return ((JSONArray) property(iotId, "LocalTimer")).getJSONObject(slot);
    }

    static View row(Activity list) {
        ViewGroup rows = list.findViewById(R.id.recyclerView);
        // the frame that Android draws after the list changes
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        // Even after the forced layout the rows may not be bound yet, so this polls for at least
        // one; only the first row is returned.
        await(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    @Test
    public void panelCreatesALocalTimerOnTheDevice() {
        // Five slots, power off and no LocalTimer value at all, which is why the route lands on
        // the create page.
        String iotId = addDevice("pkLamp", "Desk lamp", product(5), map("PowerSwitch", 0));
        Activity create = timers(iotId);
        assertTrue(create instanceof TimingCreateAct); // no timer yet

        // Picks the power value "On" (1) for the new timer.
        tapText(create, "On");
        tapText(create, "Save");
        Activity list = next(create);
        await(() -> property(iotId, "LocalTimer") != null);
        JSONObject timer = timer(iotId, 0);
        assertEquals(1, timer.getIntValue("IsValid"));
        assertEquals(1, timer.getIntValue("Enable"));
        assertEquals(1, timer.getIntValue("PowerSwitch"));
        // The Timer field takes the cron form "minute hour * * *", with every day-of-week field
        // left as a wildcard; the message shows the actual string when it does not match.
        assertTrue(timer.getString("Timer"), timer.getString("Timer").matches("\\d+ \\d+ \\* \\* \\*"));
        // All five slots of the array are written, not only the one that was filled.
        assertEquals(5, ((JSONArray) property(iotId, "LocalTimer")).size());
        // The row label joins the property's name and the chosen value's name.
        assertEquals("Power On", ((TextView) row(list).findViewById(R.id.property)).getText().toString());
    }

    // the list of a device's timers switches one off and deletes it; a full device takes no more
    @Test
    public void timerListTogglesAndDeletesTimers() {
        // A single slot, already holding a valid, enabled timer for 07:30 on days 1 to 5.
        String iotId = addDevice("pkLamp", "Desk lamp", product(1), map("LocalTimer",
                JSON.parseArray("[{\"Timer\":\"30 7 * * 1,2,3,4,5\",\"Enable\":1,\"IsValid\":1,\"PowerSwitch\":1}]")));
        Activity list = timers(iotId);
        assertTrue(list instanceof TimingListActivity);
        View row = row(list);
        // Days 1 to 5 are shown as the workday label after the time.
        assertEquals("07:30 " + list.getString(R.string.scene_workday), ((TextView) row.findViewById(R.id.time)).getText().toString());

        ViewGroup bar = list.findViewById(R.id.navigation_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick(); // the bar's "add" item
        // With the only slot taken, the add item only toasts the limit, formatted with the slot
        // count 1.
        assertEquals(String.format(list.getString(R.string.device_timing_count_limit_tip), 1), ShadowToast.getTextOfLatestToast());

        // Tapping the trigger area switches the timer off on the device, turning Enable from 1 to
        // 0.
        row.findViewById(R.id.trigger_ly).performClick();
        await(() -> timer(iotId, 0).getIntValue("Enable") == 0);
        // the list shows the timer switched off before it is deleted
        await(() -> org.robolectric.Shadows.shadowOf(((android.widget.ImageView) row(list).findViewById(R.id.trigger))
                .getDrawable()).getCreatedFromResId() == R.drawable.device_timing_disable);
        // A long press asks for deletion; confirming clears IsValid in slot 0 rather than removing
        // the entry from the array.
        row(list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_dialog_positive_button).performClick();
        await(() -> timer(iotId, 0).getIntValue("IsValid") == 0);
    }

    // a change the device refuses (it is offline) is reported and not applied
    @Test
    public void offlineDeviceShowsTheFailure() {
        String iotId = addDevice("pkLamp", "Desk lamp", product(1), map("LocalTimer",
                JSON.parseArray("[{\"Timer\":\"30 7 * * *\",\"Enable\":1,\"IsValid\":1,\"PowerSwitch\":1}]")));
        Activity list = timers(iotId);
        // The device goes offline only after the list has loaded, so the row is there to tap.
        LocalCloud.get().setOnline(iotId, false);
        row(list).findViewById(R.id.trigger_ly).performClick();
        await(() -> list.getString(R.string.home_save_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the cloud still has Enable at 1.
        assertEquals(1, timer(iotId, 0).getIntValue("Enable"));
    }

    // a timer of a light that also has a dimmer going from 0.5 is switched off
    @Test
    public void timerOfADeviceWithADecimalSettingTogglesOff() {
        // Adds a double Dimmer with min 0.5, max 1 and step 0.5, so its only values are 0.5 and 1;
        // the toggle must still go through.
        String iotId = addDevice("pkLamp", "Desk lamp", product(1, "{\"identifier\":\"PowerSwitch\",\"name\":\"Power\",\"dataType\":{\"type\":\"bool\",\"specs\":{\"0\":\"Off\",\"1\":\"On\"}}},"
                + "{\"identifier\":\"Dimmer\",\"name\":\"Dimmer\",\"dataType\":{\"type\":\"double\",\"specs\":{\"min\":\"0.5\",\"max\":\"1\",\"step\":\"0.5\"}}}"),
                map("LocalTimer", JSON.parseArray("[{\"Timer\":\"30 7 * * *\",\"Enable\":1,\"IsValid\":1,\"PowerSwitch\":1}]")));
        Activity list = timers(iotId);
        row(list).findViewById(R.id.trigger_ly).performClick();
        await(() -> timer(iotId, 0).getIntValue("Enable") == 0);
        // The toggle changes only Enable; the timer's PowerSwitch stays 1.
        assertEquals(1, timer(iotId, 0).getIntValue("PowerSwitch"));
    }

    // a timer that sets a mode with a single choice is created
    @Test
    public void singleChoiceModeTimerIsCreated() {
        // The Mode enum has the single choice 1 ("Auto"), so saving without tapping anything still
        // yields a timer with Mode 1.
        String iotId = addDevice("pkLamp", "Desk lamp", product(2, "{\"identifier\":\"Mode\",\"name\":\"Mode\",\"dataType\":{\"type\":\"enum\",\"specs\":{\"1\":\"Auto\"}}}"),
                map("PowerSwitch", 0));
        Activity create = timers(iotId);
        tapText(create, "Save");
        await(() -> property(iotId, "LocalTimer") != null);
        assertEquals(1, timer(iotId, 0).getIntValue("IsValid"));
        assertEquals(1, timer(iotId, 0).getIntValue("Mode"));
    }
}
