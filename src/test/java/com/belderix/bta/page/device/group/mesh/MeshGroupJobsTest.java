/*
 * Jobs for mesh light groups, entered from a light's details screen, with the local cloud's groups
 * and rooms rows as the record. The first test registers two lights as mesh nodes, marks the
 * second reachable with a heartbeat, and is refused when saving with only the master. It then
 * picks the second light and checks the stored nodes and the result dialog. The second test seeds
 * a three-light group and walks its info screen: rename, move to a room, remove a light, unbind.
 * The helpers text, confirm and group read a TextView, answer the app's input dialog and fetch the
 * first groups row.
 */
package com.belderix.bta.page.device.group.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.cooking.MainAty;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter;

import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Mesh light groups, started from the details of a mesh light (category 1001xx). */
@RunWith(RobolectricTestRunner.class)
public class MeshGroupJobsTest extends DeviceJobsBase {

    // the details of a light without a group offer to make one with another light
    @Test
    public void aLightWithoutAGroupMakesOneWithAnotherLight() {
        // The two uuids must differ, because the heartbeat map is keyed by uuid and must mark only
        // the bed lamp.
        String uuid = "6B6B6B6B-0000-1000-8000-00805F9B34FB";
        String bedUuid = "6B6B6B6C-0000-1000-8000-00805F9B34FB";
        // Category 100101 puts the desk lamp in the mesh-light range; its uuid property ties it to
        // its mesh node.
        String iotId = addDevice("pkLamp", "Desk lamp", map("categoryId", 100101), map("uuid", uuid));
        // The bed lamp gets no uuid property; its uuid comes only from the meshNode call below.
        String bed = addDevice("pkLamp", "Bed lamp", null, null);
        signIn(PHONE, PASSWORD);
        Activity detail = go(openPanel(home(), "Desk lamp"), "page/device/detail", map("iotId", iotId, "productKey", "pkLamp", "isOwner", "1"));
        meshNode(iotId, uuid);
        meshNode(bed, bedUuid);
        DeviceDataCenter.getInstance().getDeviceHeatBeatMap().put(bedUuid, System.currentTimeMillis()); // the light answers over mesh
        TextView group = detail.findViewById(R.id.tv_group);
        // Read at once: the no-group label is set before the nickname finishes loading.
        assertEquals(detail.getString(R.string.page_device_no_group), group.getText().toString());
        await(() -> "Desk lamp".contentEquals(((TextView) detail.findViewById(R.id.tv_nick_name)).getText()));

        // A light without a group opens the add-device screen rather than group info.
        detail.findViewById(R.id.cl_groups).performClick();
        Activity create = next(detail);
        assertTrue(create instanceof GroupAddDeviceAct);
        // The add screen names the group after the light it was opened from.
        assertEquals("Desk lamp", ((TextView) create.findViewById(R.id.tv_group)).getText().toString());
        tapText(create, create.getString(R.string.home_save));
        // With only the master chosen, Save is refused and no groups row is written.
        await(() -> create.getString(R.string.group_slave_choose_one_at_least).equals(toast()));
        assertTrue(LocalCloud.get().rows("groups").isEmpty());

        await(() -> findText(create.getWindow().getDecorView(), "Bed lamp") != null);
        View row = findText(create.getWindow().getDecorView(), "Bed lamp");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // Tapping the bed lamp's status icon chooses it as the second member.
        row.findViewById(R.id.iv_status).performClick();
        tapText(create, create.getString(R.string.home_save));
        await(() -> LocalCloud.get().rows("groups").size() == 1);
        // group() reads the single row the await above guarantees.
        JSONArray nodes = group().getJSONArray("nodes");
        assertEquals("Light", group().getString("category_key"));
        assertEquals(2, nodes.size());
        // Nodes are stored master first: the desk lamp, then the bed lamp.
        assertEquals(iotId, nodes.getJSONObject(0).getString("iotid"));
        assertEquals(bed, nodes.getJSONObject(1).getString("iotid"));
        // The expected result line is the resource formatted with 1 and 0; the dialog must show
        // exactly this text.
        String result = create.getString(R.string.device_group_add_result_num, 1, 0); // the master is no failure
        await(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), result) != null);
    }

    /**
     * Reads a TextView's current text by id; used inside polls, so it is read fresh on each call.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * With input null, only the positive button is pressed, as the member-removal and unbind
     * confirmations need.
     */
    static void confirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) ((EditText) dialog.findViewById(R.id.mine_dialog_edit_textview)).setText(input);
        dialog.findViewById(R.id.mine_dialog_positive_button).performClick();
    }

    /**
     * Callers use this only once the groups table holds one row.
     */
    static JSONObject group() {
        return LocalCloud.get().rows("groups").get(0);
    }

    // a group of three lights is renamed, put in a room, loses a light, and is deleted
    @Test
    public void aGroupIsRenamedMovedLosesALightAndIsDeleted() {
        Map<String, Object> light = map("categoryId", 100101, "categoryKey", "Light");
        String[] names = {"Desk lamp", "Bed lamp", "Hall lamp"};
        JSONArray nodes = new JSONArray();
        // Builds three lights and their node entries; only node 0 is the master, and each uuid
        // differs by the digit i.
        for (int i = 0; i < 3; i++) {
            String iotId = addDevice("pkLamp", names[i], light, null);
            String uuid = "6B6B6B6" + i + "-0000-1000-8000-00805F9B34FB";
            nodes.add(new JSONObject(map("iotid", iotId, "uuid", uuid, "product_key", "pkLamp", "is_master", i == 0 ? 1 : 0)));
        }
        LocalCloud lc = LocalCloud.get();
        // The row key "77" must match panel_group_id below; the ownerId ties the group to the
        // account that signs in.
        lc.putRow("groups", "77", map("group_id", 77, "mesh_address", 0xC000, "name", "Lights", "ctime", 1700000000L,
                "network_key", "nk", "category_key", "Light", "nodes", nodes, "ownerId", lc.accountId(PHONE)));
        // The room belongs to the current home, so the room picker lists Kitchen.
        lc.putRow("rooms", "r1", map("roomId", "r1", "homeId", homeId(), "name", "Kitchen", "order", 1, "gmtCreate", 1L));
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        // Each node's iotid is registered with its uuid as a mesh node.
        for (Object n : nodes) meshNode(((JSONObject) n).getString("iotid"), ((JSONObject) n).getString("uuid"));
        Bundle query = new Bundle(); // what the group's panel passes to the details
        query.putString("iotId", nodes.getJSONObject(0).getString("iotid"));
        query.putString("productKey", "pkLamp");
        query.putString("isOwner", "1");
        // The group id makes the details screen open in group mode, so cl_groups leads to group
        // info.
        query.putString("panel_group_id", "77");
        query.putString("panel_group_master", "");
        Router.getInstance().toUrl(main, "https://com.belderix.bta/page/device/detail", query);
        Activity detail = next(main);
        detail.findViewById(R.id.cl_groups).performClick();
        Activity info = next(detail);
        // Name and member count load asynchronously; 3 matches the seeded nodes.
        await(() -> "Lights".equals(text(info, R.id.tvGroupName)) && "3".equals(text(info, R.id.tvGroupNodeCount)));

        info.findViewById(R.id.clUpdateGroupName).performClick();
        confirm("Ceiling");
        // Both the stored row and the screen must show the new name.
        await(() -> "Ceiling".equals(group().getString("name")) && "Ceiling".equals(text(info, R.id.tvGroupName)));

        info.findViewById(R.id.clGroupRoom).performClick();
        Activity rooms = next(info);
        await(() -> findText(rooms.getWindow().getDecorView(), "Kitchen") != null);
        tapText(rooms, "Kitchen");
        tapText(rooms, rooms.getString(R.string.home_save));
        // The stored key is lowercase roomid; the screen shows the room's name.
        await(() -> "r1".equals(group().getString("roomid")) && "Kitchen".equals(text(info, R.id.tvGroupRoom)));

        info.findViewById(R.id.clGroupNodeCount).performClick();
        String bed = nodes.getJSONObject(1).getString("iotid");
        Activity manage = next(info);
        await(() -> findText(manage.getWindow().getDecorView(), "Bed lamp") != null);
        View row = findText(manage.getWindow().getDecorView(), "Bed lamp");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // A long press on the row asks to remove that light from the group.
        row.performLongClick();
        confirm(null);
        await(() -> group().getJSONArray("nodes").size() == 2);
        // Checks that the removed light is the bed lamp and not some other member.
        assertTrue(group().getJSONArray("nodes").stream().noneMatch(n -> ((JSONObject) n).getString("iotid").equals(bed)));

        info.findViewById(R.id.tvUnbindGroup).performClick();
        confirm(null);
        // Unbinding deletes the row and finishes the info screen.
        await(() -> lc.rows("groups").isEmpty() && info.isFinishing());
    }
}
