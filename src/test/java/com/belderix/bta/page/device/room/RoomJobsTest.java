/*
 * Robolectric tests of a home's rooms: listing, creating and deleting them, the duplicate-name
 * refusal, moving a device into a room and renaming a room. Rooms are written straight into the
 * local cloud's "rooms" table by `room`, and `roomRow` reads them back. `openRooms` reaches the
 * room manager through the shell's tab bar and its "more" popup, and the room detail page is
 * opened from the manager's list.
 */
package com.belderix.bta.page.device.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.HomeJobsBase;
import com.belderix.bta.page.device.room.detail.view.RoomDetailActivity;
import com.belderix.bta.page.device.room.manager.view.RoomManagerActivity;
import com.belderix.bta.page.home.HomeActivity;

import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A home's rooms, and the devices in one room. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest extends HomeJobsBase {

    static String room(String homeId, String name) {
        // For example, "Kitchen" gets the id "rkitchen" and the order 7, which is its name length.
        String id = "r" + name.toLowerCase();
        LocalCloud.get().putRow("rooms", id, Map.of("roomId", id, "homeId", homeId, "name", name, "order", name.length(), "gmtCreate", 1L));
        return id;
    }

    static JSONObject roomRow(String name) {
        // Returns the first row with this name, or null if there is none.
        return LocalCloud.get().rows("rooms").stream().filter(r -> name.equals(r.getString("name"))).findFirst().orElse(null);
    }

    /** The home page's tab bar "more" button, then "room management". */
    static RoomManagerActivity openRooms(String homeId) {
        HomeActivity shell = homeShell();
        // The tab bar is awaited before the "more" button is tapped.
        await(() -> shell.findViewById(R.id.ll_tab).isShown());
        shell.findViewById(R.id.device_add_group).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.pop_more_room_btn).performClick();
        RoomManagerActivity rooms = next(shell);
        // The room manager receives the id of the home it manages.
        assertEquals(homeId, rooms.getIntent().getStringExtra("homeId"));
        return rooms;
    }

    @Test
    public void roomsAreListedCreatedAndDeleted() {
        account("Flat");
        String home = homeId("Flat");
        room(home, "Kitchen");
        RoomManagerActivity rooms = openRooms(home);
        await(() -> shows(rooms, "Kitchen"));
        rooms.findViewById(R.id.device_add_room_tv).performClick();
        confirmDialog("Bedroom");
        await(() -> roomRow("Bedroom") != null);
        assertEquals(home, roomRow("Bedroom").getString("homeId"));
        await(() -> shows(rooms, "Bedroom"));

        // Enters edit mode, and `settle` lets the rows redraw with their delete icons.
        tapText(rooms, rooms.getString(R.string.home_group_edit));
        settle();
        row(rooms, "Kitchen").findViewById(R.id.iv_room_delete).performClick();
        confirmDialog(null);
        await(() -> roomRow("Kitchen") == null);
        await(() -> !shows(rooms, "Kitchen"));
    }

    // the cloud refuses a second room of the same name, and says why
    @Test
    public void aDuplicateRoomNameShowsTheCloudsMessage() {
        account("Flat");
        String home = homeId("Flat");
        room(home, "Kitchen");
        RoomManagerActivity rooms = openRooms(home);
        await(() -> shows(rooms, "Kitchen"));
        rooms.findViewById(R.id.device_add_room_tv).performClick();
        confirmDialog("Kitchen");
        // The toast shows the cloud's own message, and the table still holds one room.
        await(() -> "a room with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, LocalCloud.get().rows("rooms").size());
    }

    @Test
    public void aRoomGetsADeviceAndANewName() {
        String acc = account("Flat");
        String home = homeId("Flat");
        String kitchen = room(home, "Kitchen");
        // The oven already sits in the kitchen.
        String oven = device(acc, "pkOven", "Oven", home, kitchen);
        // The lamp belongs to the home but to no room.
        String lamp = device(acc, "pkLamp", "Lamp", home, null);
        RoomManagerActivity rooms = openRooms(home);
        await(() -> shows(rooms, "Kitchen"));
        tapText(rooms, "Kitchen");
        RoomDetailActivity detail = next(rooms);
        await(() -> shows(detail, "Oven") && shows(detail, "Lamp"));

        // Adding the lamp and saving must put it in the kitchen while the oven stays there.
        row(detail, "Lamp").findViewById(R.id.iv_add_device).performClick();
        tapText(detail, detail.getString(R.string.home_save));
        await(detail::isFinishing);
        assertEquals(kitchen, LocalCloud.get().device(lamp).getString("roomId"));
        assertEquals(kitchen, LocalCloud.get().device(oven).getString("roomId"));
    }

    @Test
    public void aRoomIsRenamed() {
        account("Flat");
        String home = homeId("Flat");
        room(home, "Kitchen");
        RoomManagerActivity rooms = openRooms(home);
        await(() -> shows(rooms, "Kitchen"));
        tapText(rooms, "Kitchen");
        RoomDetailActivity detail = next(rooms);
        await(() -> shows(detail, "Kitchen"));
        detail.findViewById(R.id.ll_room_nane).performClick();
        confirmDialog("Pantry");
        await(() -> shows(detail, "Pantry"));
        // The stored row carries the new name.
        assertEquals("Pantry", roomRow("Pantry").getString("name"));
        tapText(detail, detail.getString(R.string.home_save)); // no device change: it only returns
        // Hands the finished page's result back, after which the manager must list "Pantry".
        returnResult(detail, rooms);
        await(() -> shows(rooms, "Pantry"));
    }
}
