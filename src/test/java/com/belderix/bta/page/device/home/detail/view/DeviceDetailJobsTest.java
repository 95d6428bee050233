/*
 * Robolectric tests that drive the device details page and check what it shows, how renaming
 * behaves and what unbinding leaves in the local cloud. Each test signs in, opens the home screen
 * and the device's panel, and then routes to "page/device/detail" with the device id, the product
 * key and an owner flag. The `main` field is set by `details` and reused later, either to open a
 * second page for the same device or to check that the home screen outlives an unbind. Rename and
 * unbind both tap through `control`, which requires the tapped view to carry the expected id and
 * to be laid out at a non-zero size.
 */
package com.belderix.bta.page.device.home.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.cooking.MainAty;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qk.sdk.mesh.meshsdk.MeshHelper;

/** The device details page (opened from the panel): what it shows, rename, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailJobsTest extends DeviceJobsBase {
    /**
     * Home activity from the latest `details` call, or set directly by a test; it opens further
     * panels and shows that an unbind finishes only the detail page.
     */
    MainAty main;

    /**
     * The owner flag is passed as the string "1" or "0" in the route map. The method returns only
     * after the nickname view shows `name`, so the page has loaded the device by then.
     */
    Activity details(String iotId, String name, String isOwner) {
        signIn(PHONE, PASSWORD);
        main = home();
        Activity panel = openPanel(main, name);
        Activity detail = go(panel, "page/device/detail", map("iotId", iotId, "productKey", "pkLamp", "isOwner", isOwner));
        TextView nick = detail.findViewById(R.id.tv_nick_name);
        // `contentEquals` compares against the CharSequence directly, so the wait needs no
        // `toString` on the view's text.
        await(() -> name.contentEquals(nick.getText()));
        return detail;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the page
     * has no view with that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row or button that shows this word: the view the code taps, shown with a size. */
    static View control(Activity a, int word, int id) {
        // The lookup goes by the label the user reads, not by id, so the id assertion below proves
        // that the label and the click target are one view.
        View v = findText(a.getWindow().getDecorView(), a.getString(word));
        assertNotNull("no view shows " + a.getString(word), v);
        assertEquals(id, v.getId());
        // `isShown` needs this view and every ancestor to be visible, and the size check needs a
        // completed layout; a view that is present but collapsed fails here.
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    static void rename(Activity detail, String name) {
        // The newest dialog after the tap is taken to be the rename dialog.
        control(detail, R.string.home_remrk_name, R.id.cl_modify_nick_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mine_dialog_edit_textview)).setText(name);
        // The text is set as given, spaces included, so any trimming is the page's own.
        dialog.findViewById(R.id.mine_dialog_positive_button).performClick();
    }

    static void confirmUnbind(Activity detail) {
        // The permission is granted on the application shadow before the tap, so a permission
        // check on the unbind path finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        control(detail, R.string.group_manage_device_delete, R.id.btn_unbind).performClick();
        // Confirms the dialog that the unbind button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void panelOpensTheDeviceDetails() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        Activity detail = details(iotId, "Desk lamp", "1");
        // The id row shows the device name prefixed with "dn-", and the model row shows the
        // product key followed by " product".
        assertEquals("dn-Desk lamp", text(detail, R.id.tv_device_id));
        assertEquals("pkLamp product", text(detail, R.id.tv_device_model));
        // The firmware version fills in later than the other rows, so it is awaited rather than
        // read at once.
        await(() -> text(detail, R.id.tv_ota_version).contains("1.0.0"));
        // Each entry holds a label string, the row that label sits in and the value view; the loop
        // checks that the value's direct parent is the labelled row.
        int[][] rows = {{R.string.page_device_room, R.id.cl_room_location, R.id.tv_room_location},
                {R.string.ota_firmware_upgrade, R.id.cl_ota_update, R.id.tv_ota_version},
                {R.string.page_device_device_id, R.id.cl_device_id, R.id.tv_device_id}};
        for (int[] r : rows) assertEquals(control(detail, r[0], r[1]), detail.findViewById(r[2]).getParent());
        control(detail, R.string.share_main_add_share_user_submit, R.id.cl_share);
        control(detail, R.string.page_me_mine_feedback, R.id.cl_feedback);
        // Tapping the id row must end in the copy-success toast.
        control(detail, R.string.page_device_device_id, R.id.cl_device_id).performClick();
        await(() -> detail.getString(R.string.copy_success).equals(toast()));
    }

    @Test
    public void renamingShowsAndStoresTheNewName() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        Activity detail = details(iotId, "Desk lamp", "1");
        // Leading and trailing spaces are sent, and the view and the stored nickName are both
        // expected to hold the trimmed "Reading lamp".
        rename(detail, "  Reading lamp ");
        await(() -> "Reading lamp".equals(text(detail, R.id.tv_nick_name)));
        assertEquals("Reading lamp", LocalCloud.get().device(iotId).getString("nickName"));
    }

    // an empty name is refused; a page opened for a non-owner offers no rename
    @Test
    public void renameRefusesAnEmptyNameAndNonOwners() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        Activity detail = details(iotId, "Desk lamp", "1");
        // A name of spaces only trims to empty: the page shows the empty-input toast and the
        // stored nickname stays "Desk lamp".
        rename(detail, "   ");
        assertEquals(detail.getString(R.string.home_input_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Desk lamp", LocalCloud.get().device(iotId).getString("nickName"));

        // A second detail page for the same device, opened with the flag "0" from a fresh panel on
        // `main`.
        Activity guest = go(openPanel(main, "Desk lamp"), "page/device/detail", map("iotId", iotId, "productKey", "pkLamp", "isOwner", "0"));
        // If the tap opened a rename dialog, the latest dialog would no longer be this one.
        Dialog before = ShadowDialog.getLatestDialog();
        // `control` still passes, so the row is visible and laid out for a non-owner; it just
        // opens nothing.
        control(guest, R.string.home_remrk_name, R.id.cl_modify_nick_name).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownerUnbindFreesTheDeviceAndItsMeshNode() {
        String uuid = "0A1B2C3D-0000-1000-8000-00805F9B34FB";
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        Activity detail = details(iotId, "Desk lamp", "1");
        // Links the mesh node with this UUID to the device after the page has loaded.
        meshNode(iotId, uuid);
        confirmUnbind(detail);
        await(detail::isFinishing);
        assertFalse(main.isFinishing());
        // Only one binding existed, so an empty table means exactly that binding was removed.
        assertTrue(LocalCloud.get().rows("bindings").isEmpty());
        assertNull(LocalCloud.get().device(iotId).getString("ownerId"));
        assertNull(MeshHelper.INSTANCE.getProvisionedNodeByUUID(uuid));
    }

    // a Wi-Fi device (no mesh node) is unbound and its details close
    @Test
    public void ownerUnbindOfAWifiDeviceClosesTheDetails() {
        // The extra map sets netType to NET_WIFI, and no mesh node is attached.
        String iotId = addDevice("pkLamp", "Desk lamp", map("netType", "NET_WIFI"), null);
        Activity detail = details(iotId, "Desk lamp", "1");
        confirmUnbind(detail);
        await(detail::isFinishing);
        assertFalse(main.isFinishing());
        assertTrue(LocalCloud.get().rows("bindings").isEmpty());
        assertNull(LocalCloud.get().device(iotId).getString("ownerId"));
    }

    // a device of a product the app's product list does not hold yet is unbound as well
    @Test
    public void ownerUnbindOfADeviceOfAnUnlistedProduct() {
        // The lamp gives the home screen a panel to open; the unlisted product's device is added
        // only after the home has loaded.
        addDevice("pkLamp", "Desk lamp", null, null);
        signIn(PHONE, PASSWORD);
        main = home();
        Activity panel = openPanel(main, "Desk lamp");
        LocalCloud lc = LocalCloud.get();
        // No product row is added for "pkUnlisted", so only the device row exists.
        String iotId = lc.addDevice("pkUnlisted", "dn-Hall light", map("nickName", "Hall light"));
        lc.bindDevice(lc.accountId(PHONE), iotId, homeId());
        // The detail page is routed to directly, since the home list was loaded before this device
        // existed.
        Activity detail = go(panel, "page/device/detail", map("iotId", iotId, "productKey", "pkUnlisted", "isOwner", "1"));
        await(() -> "Hall light".equals(text(detail, R.id.tv_nick_name)));
        confirmUnbind(detail);
        await(detail::isFinishing);
        assertNull(lc.device(iotId).getString("ownerId"));
    }

    // a device shared with the account is only removed from this account
    @Test
    public void unbindingASharedDeviceLeavesTheOwnersBinding() {
        LocalCloud lc = LocalCloud.get();
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        String owner = lc.addAccount("13900000002", "pw");
        String me = lc.accountId(PHONE);
        lc.bindDevice(owner, iotId, null);
        // A binding for the signed-in account with `owned` 0, keyed "accountId|iotId", next to the
        // owner's own binding.
        lc.putRow("bindings", me + "|" + iotId, map("accountId", me, "iotId", iotId, "owned", 0, "gmtCreate", 1L, "order", 1L));
        Activity detail = details(iotId, "Desk lamp", "0");
        confirmUnbind(detail);
        await(detail::isFinishing);
        // One binding remains, and it is the owner's, so only the sharer's row was removed.
        assertEquals(1, lc.rows("bindings").size());
        assertEquals(owner, lc.rows("bindings").get(0).getString("accountId"));
    }
}
