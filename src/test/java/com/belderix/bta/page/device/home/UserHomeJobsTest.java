/*
 * Jobs for the home page of the full smart-home shell. Each test seeds local cloud rows through
 * HomeJobsBase's account and device helpers, then starts homeShell() and polls until the page
 * reflects them. Covered are the device list, renaming and deleting from the long-press bar, and a
 * switch tap on a device the cloud marks offline. Also covered are an empty home, switching homes,
 * room tabs, and the weather panel with its city search. homePage looks up the home fragment by
 * its tab tag, and title reads the home name at the top.
 */
package com.belderix.bta.page.device.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.room.device.UserHomeRoomDeviceFragment;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.scene.condition.atmosphere.SwitchCityActivity;

import java.time.Duration;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page of the full smart-home shell. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeJobsTest extends HomeJobsBase {

    /**
     * The fragment's tag is the tab's label string, so the same resource finds it; the cast
     * assumes that tab holds UserHomeFragment.
     */
    static UserHomeFragment homePage(HomeActivity shell) {
        return (UserHomeFragment) shell.getSupportFragmentManager()
                .findFragmentByTag(shell.getString(com.belderix.bta.R.string.ilop_laucher_tab_user_home));
    }

    static String title(HomeActivity shell) {
        return ((TextView) shell.findViewById(R.id.device_page_home_home_name_tv)).getText().toString();
    }

    @Test
    public void theHomePageListsTheHomesDevices() {
        // Signs in and creates the home "Flat", which becomes the page's home.
        String acc = account("Flat");
        String flat = homeId("Flat");
        device(acc, "pkLamp", "Desk lamp", flat, null);
        device(acc, "pkPlug", "Plug", flat, null);
        HomeActivity shell = homeShell();
        // The device list arrives asynchronously, so both names are polled.
        await(() -> shows(shell, "Desk lamp") && shows(shell, "Plug"));
        assertEquals("Flat", title(shell));
        assertTrue(shows(shell, shell.getString(R.string.home_all_device)));
        // With devices present, the empty-home view stays hidden.
        assertEquals(View.GONE, shell.findViewById(R.id.rl_empty).getVisibility());
    }

    // long press, then rename from the bottom bar
    @Test
    public void aLongPressedDeviceIsRenamed() {
        String acc = account("Flat");
        String lamp = device(acc, "pkLamp", "Desk lamp", homeId("Flat"), null);
        HomeActivity shell = homeShell();
        await(() -> shows(shell, "Desk lamp"));
        // row() climbs to the list item; a long press there opens the bottom bar as a popup
        // window.
        row(shell, "Desk lamp").performLongClick();
        // The bar is not part of the activity's views, so it is fetched as the application's
        // latest popup.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bar.getContentView().findViewById(R.id.home_remark_name).performClick();
        confirmDialog("Reading lamp");
        // The rename is checked in the cloud first, then on the page.
        await(() -> "Reading lamp".equals(LocalCloud.get().device(lamp).getString("nickName")));
        await(() -> shows(shell, "Reading lamp"));
    }

    // the switch of a device that dropped off (the app has not heard yet) says it is offline
    @Test
    public void switchingAnOfflineDeviceSaysItIsOffline() {
        String acc = account("Flat");
        LocalCloud.get().addProduct("pkLamp", "Lamp", Map.of("iconType", 1)); // its rows show a switch
        String lamp = device(acc, "pkLamp", "Desk lamp", homeId("Flat"), null);
        // The switch is reported on, so its action icon shows selected.
        LocalCloud.get().reportProperties(lamp, Map.of("PowerSwitch", 1));
        HomeActivity shell = homeShell();
        await(() -> row(shell, "Desk lamp") != null && row(shell, "Desk lamp").findViewById(R.id.iv_device_action).isSelected());
        // Only the stored status changes; the page is not told.
        LocalCloud.get().putRow("devices", lamp, Map.of("status", 3));
        row(shell, "Desk lamp").findViewById(R.id.iv_device_action).performClick();
        String offline = shell.getString(R.string.page_device_device_offline);
        await(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        // The value is still 1, so the tap sent no switch command.
        assertEquals(1, LocalCloud.get().device(lamp).getJSONObject("properties").getJSONObject("PowerSwitch").getIntValue("value"));
    }

    // long press, then delete from the bottom bar
    @Test
    public void aLongPressedDeviceIsDeleted() {
        String acc = account("Flat");
        String lamp = device(acc, "pkLamp", "Desk lamp", homeId("Flat"), null);
        HomeActivity shell = homeShell();
        await(() -> shows(shell, "Desk lamp"));
        row(shell, "Desk lamp").performLongClick();
        // The storage permission is granted before the delete tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.home_delete).performClick();
        // The delete confirmation uses positive_btn, not the input dialog's buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        await(() -> LocalCloud.get().rows("bindings").isEmpty());
        // Removing the binding also clears the device's owner.
        assertNull(LocalCloud.get().device(lamp).getString("ownerId"));
    }

    // a home without devices offers to add one
    @Test
    public void anEmptyHomeShowsTheAddView() {
        account("Flat");
        HomeActivity shell = homeShell();
        // The empty view may not be inflated yet, so null is checked before visibility.
        await(() -> shell.findViewById(R.id.rl_empty) != null && shell.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickingAnotherHomeMakesItCurrent() {
        String acc = account("Flat");
        String cottage = LocalCloud.get().addHome(acc, "Cottage");
        device(acc, "pkLamp", "Garden light", cottage, null);
        HomeActivity shell = homeShell();
        await(() -> "Flat".equals(title(shell)));
        shell.findViewById(R.id.device_page_home_home_name_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // Lets the popup lay out its home list before a row is tapped.
        settle();
        tapText(popup.getContentView(), "Cottage");
        // The switch is saved as the account's currentHomeId.
        await(() -> cottage.equals(LocalCloud.get().rows("accounts").get(0).getString("currentHomeId")));
        await(() -> "Cottage".equals(title(shell)) && shows(shell, "Garden light"));
        // Making Cottage current also leaves a mesh row for that home.
        assertNotNull(LocalCloud.get().rows("meshes").stream().filter(m -> cottage.equals(m.getString("home_id"))).findFirst().orElse(null));
    }

    @Test
    public void aRoomTabShowsOnlyThatRoomsDevices() {
        String acc = account("Flat");
        String flat = homeId("Flat");
        // The room rk is in Flat; only the oven is put in it.
        LocalCloud.get().putRow("rooms", "rk", Map.of("roomId", "rk", "homeId", flat, "name", "Kitchen", "order", 1, "gmtCreate", 1L));
        device(acc, "pkOven", "Oven", flat, "rk");
        device(acc, "pkLamp", "Desk lamp", flat, null);
        HomeActivity shell = homeShell();
        await(() -> shows(shell, "Kitchen"));
        tapText(shell, "Kitchen");
        UserHomeFragment page = homePage(shell);
        // A one-element array lets the polling lambda hand the fragment out.
        Fragment[] room = new Fragment[1];
        await(() -> {
            // The room fragment is searched again on each poll, since it is added only after the
            // tab is tapped.
            room[0] = page.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof UserHomeRoomDeviceFragment).findFirst().orElse(null);
            return room[0] != null && room[0].getView() != null && findText(room[0].getView(), "Oven") != null;
        });
        // The desk lamp has no room, so the Kitchen tab leaves it out.
        assertEquals(null, findText(room[0].getView(), "Desk lamp"));
    }

    @Test
    public void theHomesWeatherShowsAndTheCityCanBeChanged() {
        String acc = account("Flat");
        String flat = homeId("Flat");
        LocalCloud lc = LocalCloud.get();
        lc.putRow("homes", flat, Map.of("locationId", "L1"));
        // L1 is the home's location; L2 is shown only after the city changes.
        lc.putRow("weather", "L1", Map.of("temperature", "21", "icon_phrase", "Sunny", "wind_direction", "N", "wind_level", "2", "icon_image", ""));
        lc.putRow("weather", "L2", Map.of("temperature", "9", "icon_phrase", "Rain", "wind_direction", "W", "wind_level", "4", "icon_image", ""));
        // The search result joins country, province and city with dots.
        lc.putRow("locations", "L2", Map.of("location_key", "L2", "city_name", "Hangzhou", "province_name", "Zhejiang", "country_name", "China"));
        HomeActivity shell = homeShell();
        TextView temperature = shell.findViewById(R.id.device_page_home_weather_tv);
        await(() -> "21".contentEquals(temperature.getText()) && shows(shell, "Sunny"));

        shell.findViewById(R.id.device_page_home_weather_view).performClick();
        SwitchCityActivity city = next(shell);
        ((EditText) city.findViewById(R.id.search_city_et)).setText("Hang");
        // Advances the main looper clock by one second, so work posted with a delay after typing
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shows(city, "China.Zhejiang.Hangzhou"));
        tapText(city, "China.Zhejiang.Hangzhou");
        // Picking a city finishes the search screen at once.
        assertTrue(city.isFinishing());
        // The picker's result is handed back to the shell by hand, and this triggers the weather
        // reload.
        returnResult(city, shell);
        await(() -> "9".contentEquals(temperature.getText()) && shows(shell, "Rain"));
        // The chosen location is saved on the home.
        await(() -> "L2".equals(lc.rows("homes").get(0).getString("locationId")));
    }

    // weather that names no wind direction still shows
    @Test
    public void weatherWithoutWindDirectionShows() {
        account("Flat");
        LocalCloud lc = LocalCloud.get();
        lc.putRow("homes", homeId("Flat"), Map.of("locationId", "L1"));
        // The weather row has no wind_direction key.
        lc.putRow("weather", "L1", Map.of("temperature", "21", "icon_phrase", "Sunny", "wind_level", "2", "icon_image", ""));
        HomeActivity shell = homeShell();
        TextView temperature = shell.findViewById(R.id.device_page_home_weather_tv);
        await(() -> "21".contentEquals(temperature.getText()) && shell.findViewById(R.id.weather_view).getVisibility() == View.VISIBLE);
        assertTrue(shows(shell, "Sunny"));
    }

    // a home without a location asks for one
    @Test
    public void aHomeWithoutLocationAsksForOne() {
        account("Flat");
        HomeActivity shell = homeShell();
        await(() -> shows(shell, shell.getString(R.string.device_weather_get_location)));
        // Without a location the weather view is not shown, only the prompt.
        assertFalse(shell.findViewById(R.id.weather_view).isShown());
    }
}
