/*
 * Tests of the scenes tab, run under Robolectric: listing, running, enabling, reordering,
 * creating, editing and deleting scenes and automations, all stored as rows of the local cloud's
 * "scenes" table. Each test seeds an account and rows with SceneJobsBase, opens the shell on tab
 * index 1, and drives the pages by tapping shown text. list finds a group's RecyclerView, and row
 * climbs from a shown name to that list's row. drag feeds ItemTouchHelper's callback directly.
 * openAdd opens the create page for a scene (0) or an automation (1), and addLightOnAction adds
 * the shared light-on action. Results are read back from storedScene and from device properties.
 */
package com.belderix.bta.page.scene.intelligence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.scene.action.virtual.ChooseVirtualFragment;
import com.belderix.bta.page.scene.SceneJobsBase;
import com.belderix.bta.scene.R;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Scenes and automations in the scenes tab of the smart-home shell (HomeActivity tab 2). */
@RunWith(RobolectricTestRunner.class)
public class IntelligenceJobsTest extends SceneJobsBase {

    /** The list of one group ("0" scenes, "1" automations) on the scenes tab. */
    static RecyclerView list(HomeActivity shell, String group) {
        // The scenes tab is an IntelligenceFragment among the shell's fragments. Its child
        // fragments are all cast to RefreshRecycleFragment, one per group id.
        for (Fragment f : shell.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntelligenceFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (group.equals(((RefreshRecycleFragment) c).getGroupId())) {
                        return ((RefreshRecycleFragment) c).getmRecycleView();
                    }
                }
            }
        }
        // Reached when the tab was never opened or has no list for the group, so a test fails here
        // rather than with a null list.
        throw new AssertionError("no scenes tab");
    }

    /** The row of the list that shows this name. */
    static View row(RecyclerView list, String name) {
        // Rows may bind after the data loads, so the search waits before reading the view.
        await(() -> find(list, name) != null);
        View v = find(list, name);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** A drag of a row onto another row, as ItemTouchHelper reports it to the list's callback. */
    static void drag(RecyclerView list, View row, View onto) throws ReflectiveOperationException {
        // ItemTouchHelper keeps its callback in the private field mCallback. Reflection reads it
        // because Robolectric cannot perform the touch drag.
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // The list's ItemTouchHelper is attached as an item decoration, which is how it is
            // found here.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
                RecyclerView.ViewHolder from = list.getChildViewHolder(row);
                // The calls follow the helper's own order: select for drag, one move onto the
                // target, back to idle, then clearView. The list's callback may persist the new
                // order at the end rather than on move.
                cb.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
                cb.onMove(list, from, list.getChildViewHolder(onto));
                cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
                cb.clearView(list, from);
                // Settling lets the order change reach the local cloud before the caller checks
                // it.
                settle();
            }
        }
    }

    static Activity openAdd(HomeActivity shell, int tabIndex) {
        ((TabLayout) shell.findViewById(R.id.scene_home_tab_layout)).getTabAt(tabIndex).select();
        settle();
        shell.findViewById(R.id.scene_fragment_add_scene).performClick();
        // next returns the activity the shell started and lets it settle.
        return next(shell);
    }

    /** Adds the action "switch the light on" through the task type, device and value pages. */
    static void addLightOnAction(Activity editor, View section) {
        tapAdd(section);
        // The action goes through three pages: task type, then the device by its product key
        // "pkLight" (it has no nickName), then the value "on".
        tap(editor, editor.getString(R.string.scene_execute_device_action));
        tap(editor, "pkLight");
        tap(editor, "on");
        // The section shows the added action as "PowerSwitch - on" once it is back on the editor.
        await(() -> shows(editor, "PowerSwitch - on"));
    }

    @Test
    public void scenesAreListedRunSwitchedAndReordered() throws Exception {
        account();
        // The order fields 1, 2 and 3 set the listing order, and catalog "1" puts Night among the
        // automations.
        scene("s1", "0", "Movie", 1);
        scene("s2", "0", "Dinner", 2);
        scene("s3", "1", "Night", 3);
        HomeActivity shell = shell();
        tab(shell, 1);
        RecyclerView scenes = list(shell, "0");
        RecyclerView automations = list(shell, "1");

        row(scenes, "Movie").findViewById(R.id.scene_recycle_item_scene_list_excute).performClick();
        // Running the scene sets the light's PowerSwitch to 1 in the local cloud, per the action
        // scene() wrote.
        await(() -> Integer.valueOf(1).equals(property(light, "PowerSwitch")));

        row(automations, "Night").findViewById(R.id.scene_recycle_item_scene_list_switch_click).performClick();
        // The switch writes enable=false to Night's stored row.
        await(() -> !storedScene("Night").getBooleanValue("enable"));

        // Dragging Dinner onto Movie swaps them: the stored orders become 0 for Dinner and 1 for
        // Movie, and Dinner is listed above.
        drag(scenes, row(scenes, "Dinner"), row(scenes, "Movie"));
        await(() -> storedScene("Dinner").getIntValue("order") == 0);
        assertEquals(1, storedScene("Movie").getIntValue("order"));
        assertTrue(row(scenes, "Dinner").getTop() < row(scenes, "Movie").getTop());
    }

    // the description drops the last "_" part of each piece, also when that part is empty
    @Test
    public void aSceneWhoseDescriptionEndsWithAnUnderscoreIsListed() {
        account();
        scene("s1", "0", "Movie", 1);
        // putRow with the same id adds a description to s1, and the test expects scene()'s fields,
        // such as the name, to remain.
        LocalCloud.get().putRow("scenes", "s1", Collections.singletonMap("description", "light1_"));
        HomeActivity shell = shell();
        tab(shell, 1);
        View movie = row(list(shell, "0"), "Movie");
        // "light1_" has an empty last "_" part, and dropping it leaves "light1".
        assertEquals("light1", ((TextView) movie.findViewById(R.id.scene_recycle_item_scene_list_desc)).getText().toString());
    }

    @Test
    public void aManualSceneIsCreated() {
        account();
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 0);
        // A scene has only an action section. createSceneActionCSL is the section the light action
        // goes into.
        addLightOnAction(create, create.findViewById(R.id.createSceneActionCSL));
        tap(create, "Save");
        // Saving asks for a name in an input dialog, and this answers it.
        answer("Movie night");

        await(() -> storedScene("Movie night") != null);
        JSONObject s = storedScene("Movie night");
        // Catalog "0" marks a manual scene, and it is stored in the account's home.
        assertEquals("0", s.getString("catalogId"));
        assertEquals(home, s.getString("homeId"));
        JSONObject action = s.getJSONArray("actions").getJSONObject(0);
        assertEquals(light, action.getJSONObject("params").getString("iotId"));
        assertEquals(1, action.getJSONObject("params").getIntValue("propertyValue"));
        // The create page closes after the save, and the new scene appears in the list, which row
        // waits for.
        assertTrue(create.isFinishing());
        row(list(shell, "0"), "Movie night");
    }

    // weather, sunrise and geofence conditions are not offered
    @Test
    public void anAutomationIsCreatedFromATimeADeviceStatusAndADeviceAction() {
        account();
        // A second device with a nickName, so the device page lists it as "Plug".
        String plug = LocalCloud.get().addDevice("pkPlug", "plug1", Collections.singletonMap("nickName", "Plug"));
        LocalCloud.get().bindDevice(account, plug, home);
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 1);
        tapAdd(create.findViewById(R.id.createAutoConditionCSL));
        // The condition type list has three entries, one of them the time point and another the
        // device status used below.
        assertEquals(3, ((RecyclerView) create.findViewById(R.id.fragment_add_condition_rv)).getAdapter().getItemCount());
        tap(create, create.getString(R.string.scene_time_point));
        tap(create, create.getString(R.string.scene_everyday));
        tap(create, "Save");
        tapAdd(create.findViewById(R.id.createAutoConditionCSL));
        tap(create, create.getString(R.string.scene_device_status));
        tap(create, "Plug");
        tap(create, "on");
        String any = create.getString(R.string.scene_create_top_title_name_any_condition);
        tap(create, create.getString(R.string.scene_create_top_title_name_all_condition)); // the conditions' title offers the mode
        // The mode dialog lists the "any" title. Clicking it switches the automation to any
        // condition.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), any).performClick();
        settle();
        assertTrue(shows(create, any));
        addLightOnAction(create, create.findViewById(R.id.createAutoActionCSL));
        tap(create, "Save");
        answer("Morning");

        await(() -> storedScene("Morning") != null);
        JSONObject s = storedScene("Morning");
        assertEquals("1", s.getString("catalogId"));
        // The "any" choice is stored as mode "any".
        assertEquals("any", s.getString("mode"));
        JSONObject timer = s.getJSONArray("caConditions").getJSONObject(0);
        assertEquals("condition/timer", timer.getString("uri"));
        assertTrue(timer.getJSONObject("params").getString("cron").endsWith("* * 1,2,3,4,5,6,7"));
        assertEquals(light, s.getJSONArray("actions").getJSONObject(0).getJSONObject("params").getString("iotId"));
        row(list(shell, "1"), "Morning");
        // In mode "any" the plug alone meeting its condition is enough to switch the light on.
        LocalCloud.get().reportProperties(plug, Collections.singletonMap("PowerSwitch", 1)); // the plug is switched on
        await(() -> Integer.valueOf(1).equals(property(light, "PowerSwitch")));
    }

    // an automation of all its conditions runs when a report makes the last of them hold
    @Test
    public void anAllConditionsAutomationRunsOnlyWhenEveryConditionHolds() {
        account();
        // Both devices start with PowerSwitch 0, so neither condition holds yet.
        String plug = LocalCloud.get().addDevice("pkPlug", "plug1", map("nickName", "Plug", "properties", map("PowerSwitch", 0)));
        String fan = LocalCloud.get().addDevice("pkPlug", "fan1", map("nickName", "Fan", "properties", map("PowerSwitch", 0)));
        LocalCloud.get().bindDevice(account, plug, home);
        LocalCloud.get().bindDevice(account, fan, home);
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 1); // a new automation needs all its conditions
        for (String device : new String[]{"Plug", "Fan"}) {
            tapAdd(create.findViewById(R.id.createAutoConditionCSL));
            tap(create, create.getString(R.string.scene_device_status));
            tap(create, device);
            tap(create, "on");
        }
        addLightOnAction(create, create.findViewById(R.id.createAutoActionCSL));
        tap(create, "Save");
        answer("Both on");
        await(() -> storedScene("Both on") != null);
        assertEquals("all", storedScene("Both on").getString("mode"));

        LocalCloud.get().reportProperties(plug, Collections.singletonMap("PowerSwitch", 1)); // the fan is off
        // Checked without waiting: the light's PowerSwitch was never set, so null shows the
        // automation did not run.
        assertEquals(null, property(light, "PowerSwitch"));
        LocalCloud.get().reportProperties(fan, Collections.singletonMap("PowerSwitch", 1));
        // The fan's report makes both conditions hold, and the light is switched on by the time
        // reportProperties returns.
        assertEquals(1, property(light, "PowerSwitch"));
    }

    // an automation's action runs a scene picked from the home's scenes
    @Test
    public void anAutomationRunsAScenePickedFromTheList() {
        account();
        scene("s1", "0", "Movie", 1);
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 1);
        tapAdd(create.findViewById(R.id.createAutoConditionCSL));
        // An automation needs a condition, so a timer is added before the action.
        tap(create, create.getString(R.string.scene_time_point));
        tap(create, create.getString(R.string.scene_everyday));
        tap(create, "Save");
        tapAdd(create.findViewById(R.id.createAutoActionCSL));
        // This task type lists the home's scenes, here only Movie.
        tap(create, create.getString(R.string.scene_execute_scene));
        tap(create, "Movie"); // the scene list is shown, not its empty view
        tap(create, "Save");
        answer("Evening");

        await(() -> storedScene("Evening") != null);
        JSONObject action = storedScene("Evening").getJSONArray("actions").getJSONObject(0);
        // A scene action is stored with the trigger uri and the picked scene's id.
        assertEquals("action/scene/trigger", action.getString("uri"));
        assertEquals("s1", action.getJSONObject("params").getString("sceneId"));
    }

    // a weather condition, as set elsewhere, is shown and kept
    @Test
    public void scenesAreRenamedAndDeleted() {
        account();
        scene("s1", "0", "Movie", 1);
        scene("s3", "1", "Hot", 3);
        // Replacing s3's conditions with a weather temperature condition gives the editor a
        // condition type it does not offer for new automations.
        LocalCloud.get().putRow("scenes", "s3", Collections.singletonMap("caConditions", JSON.parse("[{\"uri\":\"condition/ilop/"
                + "weather/temperature\",\"params\":{\"compareType\":\">\",\"compareValue\":\"30\",\"locationId\":\"101210101\"}}]")));
        HomeActivity shell = shell();
        tab(shell, 1);

        row(list(shell, "1"), "Hot").performClick();
        Activity edit = next(shell);
        await(() -> shows(edit, "PowerSwitch - on") && shows(edit, "Greater than 30")); // from the automation's details
        // The name button opens the input dialog that answer fills with the new name.
        edit.findViewById(R.id.editSceneNameBtn).performClick();
        answer("Heat");
        tap(edit, "Save");
        await(() -> storedScene("Heat") != null);
        // The weather condition's compare value survives the rename and save unchanged.
        assertEquals("30", storedScene("Heat").getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").get("compareValue"));
        assertTrue(edit.isFinishing());
        row(list(shell, "1"), "Heat");

        RecyclerView scenes = list(shell, "0");
        row(scenes, "Movie").performClick();
        Activity edit2 = next(shell);
        edit2.findViewById(R.id.editSceneDelTv).performClick();
        // positive_btn is the confirm button of the delete dialog, which sits in the app module's
        // resources.
        ShadowDialog.getLatestDialog().findViewById(com.belderix.bta.R.id.positive_btn).performClick();
        await(() -> storedScene("Movie") == null && find(scenes, "Movie") == null);
        // The success toast follows the delete.
        assertEquals(edit2.getString(R.string.scene_edit_scene_del_success), toast());
    }

    // a below-zero outdoor temperature is shown and kept when its condition is opened and saved
    @Test
    public void aBelowZeroTemperatureConditionKeepsItsValue() {
        account();
        scene("s3", "1", "Frost", 3);
        // The condition's value is -5 in Celsius, so it is shown with the ℃ sign.
        LocalCloud.get().putRow("scenes", "s3", Collections.singletonMap("caConditions", JSON.parse("[{\"uri\":\"condition/ilop/"
                + "weather/temperature\",\"params\":{\"compareType\":\"<\",\"compareValue\":\"-5\",\"unitType\":\"C\",\"locationId\":\"101210101\"}}]")));
        HomeActivity shell = shell();
        tab(shell, 1);
        row(list(shell, "1"), "Frost").performClick();
        Activity edit = next(shell);
        tap(edit, "Less than -5\u2103");
        // The first Save closes the temperature page, and the condition must still read -5 on the
        // editor.
        tap(edit, "Save"); // the temperature page, as it opened
        assertTrue(shows(edit, "Less than -5\u2103"));
        // The second Save stores the automation and closes the editor.
        tap(edit, "Save");
        await(() -> edit.isFinishing());
        assertEquals("-5", storedScene("Frost").getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").get("compareValue"));
    }

    // a decimal property's values read the same on a phone that writes decimals with a comma
    @Test
    public void aDecimalPropertysValuesAreOfferedOnACommaLocale() {
        account();
        // Speed ranges over 0 to 0.7 in steps of 0.1, giving eight values from 0.0 to 0.7.
        LocalCloud.get().addProduct("pkFan", "Fan", map("properties", JSON.parse("[{\"identifier\":\"Speed\",\"name\":\"Speed\","
                + "\"dataType\":{\"type\":\"float\",\"specs\":{\"min\":\"0\",\"max\":\"0.7\",\"step\":\"0.1\"}}}]")));
        String fan = LocalCloud.get().addDevice("pkFan", "fan1", Collections.singletonMap("nickName", "Fan"));
        LocalCloud.get().bindDevice(account, fan, home);
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 1);
        tapAdd(create.findViewById(R.id.createAutoConditionCSL));
        tap(create, create.getString(R.string.scene_device_status));
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma. It is set just before the device is picked,
        // so the value wheel is built under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(create, "Fan");
            await(() -> create.findViewById(R.id.select_property_wheel) != null);
            assertEquals(Arrays.asList("0.0", "0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7"),
                    ((ILopWheelView<?>) create.findViewById(R.id.select_property_wheel)).getData());
        } finally {
            // Restored in finally so a failed assertion cannot leave the default locale changed
            // for later tests.
            Locale.setDefault(locale);
        }
    }

    // a scene that presses a virtual button this phone does not know opens with its action
    @Test
    public void aSceneWithAnUnknownVirtualButtonOpensInTheEditor() {
        account();
        // A GATEWAY product gives the home a gateway for virtual button actions.
        LocalCloud.get().addProduct("pkGw", "Gateway", map("nodeType", "GATEWAY"));
        String gateway = LocalCloud.get().addDevice("pkGw", "gw1", map("nickName", "Hub"));
        LocalCloud.get().bindDevice(account, gateway, home);
        scene("s1", "0", "Movie", 1);
        // The action sets PowerSwitch to 9 on the gateway, a value the phone has no virtual button
        // row for.
        LocalCloud.get().putRow("scenes", "s1", Collections.singletonMap("actions", JSON.parse("[{\"uri\":\"action/device/setProperty\","
                + "\"params\":{\"iotId\":\"" + gateway + "\",\"propertyName\":\"PowerSwitch\",\"propertyValue\":9}}]")));
        HomeActivity shell = shell();
        tab(shell, 1);

        row(list(shell, "0"), "Movie").performClick();
        Activity edit = next(shell);
        // The editor opens and shows the action under the gateway's nickName.
        await(() -> shows(edit, "Hub"));
    }

    // a virtual button added to a scene that already presses one is bound to the gateway's next key
    @Test
    public void aVirtualButtonAddedLaterTakesTheGatewaysNextKey() {
        account();
        // The gateway offers two key properties, Key1 and Key2, for the buttons to be bound to.
        LocalCloud.get().addProduct("pkGw", "Gateway", map("nodeType", "GATEWAY", "properties", JSON.parse(
                "[{\"identifier\":\"Key1\",\"name\":\"Key1\",\"dataType\":{\"type\":\"int\",\"specs\":{}}},"
                        + "{\"identifier\":\"Key2\",\"name\":\"Key2\",\"dataType\":{\"type\":\"int\",\"specs\":{}}}]")));
        LocalCloud.get().bindDevice(account, LocalCloud.get().addDevice("pkGw", "gw1", map("nickName", "Hub")), home);
        // Two virtual buttons of the home. The first added should take Key1 and the second Key2.
        LocalCloud.get().putRow("virtuals", "1", map("virtual_id", "1", "vid", "1", "homeid", home, "name", "Hall", "icon", "", "label_color", "#19BBFF"));
        LocalCloud.get().putRow("virtuals", "2", map("virtual_id", "2", "vid", "2", "homeid", home, "name", "Porch", "icon", "", "label_color", "#19BBFF"));
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 0);
        for (String button : new String[]{"Hall", "Porch"}) { // one at a time
            tapAdd(create.findViewById(R.id.createSceneActionCSL));
            tap(create, create.getString(R.string.scene_execute_virtual_button_action));
            // The page's button rows and its view model's gateway abilities both have to be loaded
            // before one can be selected.
            await(() -> shows(create, button) && ((FragmentActivity) create).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ChooseVirtualFragment
                    && ((ChooseVirtualFragment) f).getVirtualViewModel().getDeviceThingAbilityList().getValue() != null));
            ((View) find(create.getWindow().getDecorView(), button).getParent()).findViewById(R.id.iv_select).performClick();
            tap(create, "Save");
        }
        tap(create, "Save");
        answer("Leaving");

        await(() -> storedScene("Leaving") != null);
        JSONArray actions = storedScene("Leaving").getJSONArray("actions");
        // The actions keep the order of adding, and each took the next unused key.
        assertEquals("Key1", actions.getJSONObject(0).getJSONObject("params").getString("propertyName"));
        assertEquals("Key2", actions.getJSONObject(1).getJSONObject("params").getString("propertyName"));
    }

    // a scene needs an action before it can be named and saved
    @Test
    public void aSceneWithoutActionsIsNotSaved() {
        account();
        HomeActivity shell = shell();
        tab(shell, 1);
        Activity create = openAdd(shell, 0);
        // Save with no action shows a tip and does not ask for a name.
        tap(create, "Save");
        assertEquals(create.getString(R.string.scene_create_scene_save_no_action_tips), toast());
        assertFalse(create.isFinishing());
        // No row is written, and the create page stays open.
        assertTrue(LocalCloud.get().rows("scenes").isEmpty());
    }

    // a scene whose devices left the account is dimmed, and its editor offers to delete it
    @Test
    public void aSceneWithoutItsDevicesIsOfferedForDeletion() {
        account();
        scene("s1", "0", "Movie", 1);
        // The device exists in the local cloud but is not bound to the account, so the account
        // does not see it.
        String gone = LocalCloud.get().addDevice("pkLight", "light2", null); // not bound to the account
        LocalCloud.get().putRow("scenes", "s1", Collections.singletonMap("actions", JSON.parse(
                "[{\"uri\":\"action/device/setProperty\",\"params\":{\"iotId\":\"" + gone + "\",\"propertyName\":\"PowerSwitch\",\"propertyValue\":1}}]")));
        HomeActivity shell = shell();
        tab(shell, 1);
        View movie = row(list(shell, "0"), "Movie");
        // A scene whose devices are missing has its row dimmed to an alpha of 0.4.
        assertEquals(0.4f, movie.findViewById(R.id.itemRootView).getAlpha(), 0.01);

        movie.performClick();
        Activity edit = next(shell);
        String offer = edit.getString(R.string.scene_edit_scene_invalid);
        // The editor offers deletion in a dialog showing the invalid-scene text.
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), offer) != null);
        // With null, answer types nothing and only presses the dialog's positive button, which
        // deletes the scene.
        answer(null);
        await(() -> storedScene("Movie") == null);
    }
}
