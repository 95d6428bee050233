/*
 * Robolectric tests that drive the app-widget screens against the LocalCloud backend: the widget
 * page reached from the mine tab, the scene and device editors it opens, and the home-screen scene
 * widget. Tests either seed the account's "widgets" and "components" rows before opening a page,
 * or save through an editor and then read those rows back. Robolectric only records service
 * starts, so the widget and device services are picked up with startedService and then started by
 * hand with run. Scene runs on the home-screen widget are awaited through the fired broadcast,
 * followed by the widget's animation.
 */
package com.belderix.bta.page.mine.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.activity.AppWidgetActivity;
import com.belderix.bta.page.mine.appwidget.activity.DeviceWidgetActivity;
import com.belderix.bta.page.mine.appwidget.activity.SceneWidgetActivity;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetProvider;
import com.belderix.bta.page.mine.appwidget.provider.SceneAppWidgetService;
import com.belderix.bta.page.mine.appwidget.service.SmallComponentControlDeviceService;
import com.belderix.bta.page.scene.SceneJobsBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import localcloud.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app widgets: the widget page of the mine tab, its scene and device editors, the home-screen scene widget. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetJobsTest extends SceneJobsBase {

    @Before
    public void accountWithALampAndAScene() {
        // Every test starts from the base class's account, one lamp nicknamed Desk lamp and one
        // scene named Good morning. A test that needs more scenes or rows adds them before it
        // opens a page.
        account();
        LocalCloud.get().addDevice("pkLight", "light1", Collections.singletonMap("nickName", "Desk lamp"));
        scene("s1", "0", "Good morning", 1);
    }

    /** The widget page, opened from the mine tab of the home shell. */
    private static AppWidgetActivity widgetPage() {
        HomeActivity shell = shell();
        // Tab index 2 is the mine tab. Its entry, labelled with mine_app_widget, opens the widget
        // page, and next returns that page once the shell has started it.
        tab(shell, 2);
        tap(shell, RuntimeEnvironment.getApplication().getString(R.string.mine_app_widget));
        return next(shell);
    }

    @Test
    public void widgetPageShowsTheChosenScenesAndSwitches() {
        scene("s2", "0", "Away", 2);
        // Seeds both stored selections directly, so the page has two scenes and one lamp switch to
        // list without going through the editors.
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\",\"s2\"]")));
        LocalCloud.get().putRow("components", account, Collections.singletonMap("list",
                JSON.parseArray("[{\"iotId\":\"" + light + "\",\"productKey\":\"pkLight\",\"identifiers\":[\"PowerSwitch\"]}]")));
        AppWidgetActivity page = widgetPage();
        await(() -> shows(page, "Good morning") && shows(page, "Away") && shows(page, "Desk lamp"));
        for (int add : new int[] {R.id.tv_add_scene, R.id.tv_add_device}) { // shown, so a finger can reach them
            // A nonzero width means the add button was actually laid out, not only inflated with
            // text.
            assertTrue(((TextView) page.findViewById(add)).getText().length() > 0 && page.findViewById(add).getWidth() > 0);
        }
    }

    @Test
    public void aSceneAddedAndSavedIsOnTheWidget() {
        AppWidgetActivity page = widgetPage();
        page.findViewById(R.id.tv_add_scene).performClick();
        // The editor opens from the page's add button. Picking Good morning and saving should
        // write only that scene's id.
        SceneWidgetActivity editor = next(page);
        tap(editor, "Good morning");
        tap(editor, "Save");

        // Saving is asynchronous, so the test first waits for the single widgets row and only then
        // reads its sceneIds.
        await(() -> LocalCloud.get().rows("widgets").size() == 1);
        assertEquals("[\"s1\"]", LocalCloud.get().rows("widgets").get(0).getJSONArray("sceneIds").toJSONString());
        // After saving, the editor finishes itself, and the page underneath must pick up the new
        // scene without being reopened.
        assertTrue(editor.isFinishing());
        await(() -> shows(page, "Good morning")); // told by the editor's broadcast
    }

    // with every scene already on the widget, the editor can still save them
    @Test
    public void scenesAllOnTheWidgetCanStillBeSaved() {
        // The only scene already sits on the widget, so the editor opens with nothing new left to
        // pick.
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\"]")));
        AppWidgetActivity page = widgetPage();
        await(() -> shows(page, "Good morning"));
        page.findViewById(R.id.tv_add_scene).performClick();
        SceneWidgetActivity editor = next(page);
        await(() -> shows(editor, "Good morning"));
        // Save must stay enabled even though the selection is unchanged from what is stored.
        assertTrue(find(editor.getWindow().getDecorView(), "Save").isEnabled());
    }

    @Test
    public void aLampSwitchChosenIsOnTheWidget() {
        AppWidgetActivity page = widgetPage();
        page.findViewById(R.id.tv_add_device).performClick();
        DeviceWidgetActivity editor = next(page);
        ExpandableListView list = editor.findViewById(R.id.lv_device_view);
        // The first tap opens the lamp's group in the expandable list, which makes its PowerSwitch
        // child row appear for the second tap.
        clickRow(list, "Desk lamp");
        clickRow(list, "PowerSwitch");
        tap(editor, "Save");

        // The saved components row holds one entry: the lamp's iotId, with PowerSwitch as its only
        // identifier.
        await(() -> LocalCloud.get().rows("components").size() == 1);
        JSONObject chosen = LocalCloud.get().rows("components").get(0).getJSONArray("list").getJSONObject(0);
        assertEquals(light, chosen.getString("iotId"));
        assertEquals("[\"PowerSwitch\"]", chosen.getJSONArray("identifiers").toJSONString());
        // Saving also asks Android to start the device control service, with the chosen devices in
        // a DEVICELIST bundle. The test checks that the first of them is the lamp, runs the
        // service itself, then waits for the page to list the lamp.
        Intent pushed = startedService(SmallComponentControlDeviceService.class);
        ArrayList<AppWidgetDevice> devices = pushed.getBundleExtra("DEVICELIST").getParcelableArrayList("DEVICELIST");
        assertEquals(light, devices.get(0).getIotId());
        run(pushed);
        await(() -> shows(page, "Desk lamp"));
    }

    // a device shows at most five switches on the widget
    @Test
    @Config(qualifiers = "h2000dp")
    public void aSixthSwitchOfADeviceIsRefused() {
        // Builds a product TSL of six bool properties. For i = 2 it appends
        // ,{"identifier":"S2","name":"Socket 2","dataType":{"type":"bool"}}, giving S1 to S6 named
        // Socket 1 to Socket 6.
        StringBuilder tsl = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            tsl.append(i > 1 ? "," : "").append("{\"identifier\":\"S").append(i).append("\",\"name\":\"Socket ").append(i)
                    .append("\",\"dataType\":{\"type\":\"bool\"}}");
        }
        LocalCloud lc = LocalCloud.get();
        lc.addProduct("pkStrip", "Power strip", Collections.singletonMap("properties", JSON.parseArray(tsl + "]")));
        // The strip is bound to the test account in the base class's home, so the device editor
        // lists it beside the lamp.
        lc.bindDevice(account, lc.addDevice("pkStrip", "strip1", Collections.singletonMap("nickName", "Power strip")), home);

        AppWidgetActivity page = widgetPage();
        page.findViewById(R.id.tv_add_device).performClick();
        DeviceWidgetActivity editor = next(page);
        ExpandableListView list = editor.findViewById(R.id.lv_device_view);
        clickRow(list, "Power strip");
        // The tall screen qualifier gives the list room to lay out the strip's group and all six
        // socket rows at once, since clickRow can only reach rows that exist as views.
        for (int i = 1; i <= 6; i++) clickRow(list, "Socket " + i);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appExtension_device_switch_max), toast());
        tap(editor, "Save");

        // After the refused sixth tap, the saved identifiers are the first five sockets in the
        // order they were tapped.
        await(() -> LocalCloud.get().rows("components").size() == 1);
        assertEquals("[\"S1\",\"S2\",\"S3\",\"S4\",\"S5\"]",
                LocalCloud.get().rows("components").get(0).getJSONArray("list").getJSONObject(0).getJSONArray("identifiers").toJSONString());
    }

    @Test
    public void tappingASceneOnTheHomeScreenWidgetRunsIt() {
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\"]")));
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow manager creates a widget instance for the scene provider. The provider then
        // asks for SceneAppWidgetService, which has to be run by hand before the first slot shows
        // a scene name.
        int widget = shadowOf(manager).createWidget(SceneAppWidgetProvider.class, R.layout.scene_app_widget_layout);
        run(startedService(SceneAppWidgetService.class)); // the widget asks for its scenes
        await(() -> "Good morning".contentEquals(sceneName(manager, widget)));

        // Tapping the first slot starts the service again, this time to fire that slot's scene.
        // After the fired broadcast and the animation, the lamp is switched on and the slot's text
        // reads the success string.
        shadowOf(manager).getViewFor(widget).findViewById(R.id.scene_widget_item_1).performClick();
        run(startedService(SceneAppWidgetService.class)); // the widget fires the scene
        awaitFired();
        assertEquals(1, property(light, "PowerSwitch"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appExtension_device_execute_success), sceneName(manager, widget).toString());

        // With the app running, the settings tap opens the scene editor. Its ARGS_SCENES extra
        // holds the widget's current scenes, here only s1.
        shadowOf(manager).getViewFor(widget).findViewById(R.id.tv_setting).performClick(); // "go to settings"
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SceneWidgetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("s1", settings.<AppWidgetScene>getParcelableArrayListExtra("ARGS_SCENES").get(0).id);
    }

    // without a network the widget says so and runs nothing
    @Test
    public void aSceneTappedWithoutNetworkIsNotRun() {
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\"]")));
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(SceneAppWidgetProvider.class, R.layout.scene_app_widget_layout);
        run(startedService(SceneAppWidgetService.class));
        await(() -> "Good morning".contentEquals(sceneName(manager, widget)));

        // Turning off the default network makes the next scene run fail before any action reaches
        // the lamp.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        shadowOf(manager).getViewFor(widget).findViewById(R.id.scene_widget_item_1).performClick();
        run(startedService(SceneAppWidgetService.class));
        awaitFired();
        // The failure shows twice: as the network-exception toast and as the fail string in the
        // first slot. The lamp's PowerSwitch is never set, so property returns null.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.component_network_exception), toast());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appExtension_device_execute_fail), sceneName(manager, widget).toString());
        assertNull(property(light, "PowerSwitch"));
    }

    // a scene whose device has left the account is greyed out and cannot be run
    @Test
    public void aSceneOfARemovedDeviceIsNotRun() {
        scene("s2", "0", "Away", 2);
        // Replaces the actions of s2 with a single setProperty on iotId "gone", a device that
        // belongs to no one in this account.
        LocalCloud.get().putRow("scenes", "s2", Collections.singletonMap("actions", JSON.parse(
                "[{\"uri\":\"action/device/setProperty\",\"params\":{\"iotId\":\"gone\",\"propertyName\":\"PowerSwitch\",\"propertyValue\":1}}]")));
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\",\"s2\"]")));
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(SceneAppWidgetProvider.class, R.layout.scene_app_widget_layout);
        run(startedService(SceneAppWidgetService.class));
        await(() -> "Away".contentEquals(((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.tv_scene_2)).getText()));
        // Slot 2, holding the scene with the missing device, shows its mask; slot 1, whose scene
        // only touches the lamp, keeps its mask invisible.
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(widget).findViewById(R.id.iv_mask_2).getVisibility());
        assertEquals(View.INVISIBLE, shadowOf(manager).getViewFor(widget).findViewById(R.id.iv_mask_1).getVisibility());

        shadowOf(manager).getViewFor(widget).findViewById(R.id.scene_widget_item_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the masked slot starts no service at all, so the scene is never sent to run.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // signed in, the app not running: "go to settings" opens the smart-home screen with the home
    @Test
    public void theSettingsTapOfAStoppedAppOpensTheHome() {
        LocalCloud.get().putRow("widgets", account, Collections.singletonMap("sceneIds", JSON.parseArray("[\"s1\"]")));
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(manager).createWidget(SceneAppWidgetProvider.class, R.layout.scene_app_widget_layout);
        run(startedService(SceneAppWidgetService.class));
        await(() -> "Good morning".contentEquals(sceneName(manager, widget)));

        // the app not running: only the widget's receiver is, in the background, in a process of its own
        android.app.ActivityManager.RunningAppProcessInfo receiver = new android.app.ActivityManager.RunningAppProcessInfo(
                "com.belderix.bta:widget", android.os.Process.myPid(), null);
        // The only running process is the widget's own ":widget" process at cached importance.
        // This is how the widget sees that the app itself is not in the foreground.
        receiver.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class)).setProcesses(Collections.singletonList(receiver));
        shadowOf(manager).getViewFor(widget).findViewById(R.id.tv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings tap then starts HomeActivity rather than the scene editor. Building it from
        // that exact intent must land on the home, showing My home and the lamp.
        assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());
        HomeActivity shown = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        await(() -> shows(shown, "My home") && shows(shown, "Desk lamp"));
    }

    /** Waits for the outcome of a tap to reach the widget, then for the widget's 1.5 s run animation. */
    private static void awaitFired() {
        String fired = RuntimeEnvironment.getApplication().getString(R.string.ACTION_SCENE_WIDGET_FIRED);
        // Waits until any broadcast with the fired action has been recorded. The looper is then
        // advanced by 1600 ms, 100 ms more than the 1.5 s animation, so the final slot text is in
        // place.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> fired.equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static CharSequence sceneName(AppWidgetManager manager, int widget) {
        // Reads slot 1's scene text from the view the shadow manager currently holds for this
        // widget, so each call sees the latest update.
        return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.tv_scene_1)).getText();
    }

    /** The next service the app asked Android to start, of this class. */
    private static Intent startedService(Class<?> cls) {
        // A one-element array lets the polling lambda hand back the intent it found. Each poll
        // drains the whole queue of started services and keeps the last one of the wanted class.
        // Intents of other classes are dropped, so a later call never sees them.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the service as Android does for a startService call. */
    private static void run(Intent service) {
        try {
            // startCommand(0, 1) passes no flags and start id 1. A class name that cannot be
            // loaded fails the test through an AssertionError.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of an expandable list that shows this text, as a finger does. */
    private static void clickRow(ExpandableListView list, String text) {
        // The row text may appear only after the adapter loads, hence the wait.
        await(() -> find(list, text) != null);
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // settle lets the item click's effects finish before the next tap or assertion.
        settle();
    }
}
