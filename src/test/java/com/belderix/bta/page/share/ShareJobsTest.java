/*
 * Exercises device sharing through the real screens against LocalCloud. Before each test, two
 * accounts are created, one is signed in, and each account gets one device of the same product.
 * Tests then write rows directly, such as bindings and share QR codes, to set up the sharing
 * states the UI should reflect. The navigation helpers chain together: home() reaches the home
 * screen, sharing() goes from its mine tab through the share manager to ShareActivity, and
 * openSubUsers() goes on to a device's user list. Outcomes are checked both in the UI (views found
 * by id or text, toasts, dialogs) and in the cloud's bindings and shares tables.
 */
package com.belderix.bta.page.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.ui.model.CountrySort;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.share.R;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.home.cooking.qr.QrAty;
import com.belderix.bta.page.share.subuser.ShareSubUserActivity;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.page.share.utils.EncodingUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import java.util.HashMap;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing devices, from the mine tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends AppTestBase {
    private String me;
    private String friend;
    private String mine;
    private String theirs;

    @Before
    public void twoAccountsWithADeviceEach() {
        LocalCloud.get().addProduct("pk1", "Smart plug", null);
        friend = LocalCloud.get().addAccount("13900000002", "pw");
        signIn("13800000001", "pw123456");
        me = LocalCloud.get().accountId("13800000001");
        mine = LocalCloud.get().addDevice("pk1", "dn1", null);
        LocalCloud.get().bindDevice(me, mine, null);
        theirs = LocalCloud.get().addDevice("pk1", "dn2", null);
        LocalCloud.get().bindDevice(friend, theirs, null);
    }

    private static MainAty home() {
        // Launches StartActivity with a launcher intent, then follows the chain of activities it
        // starts until it reaches MainAty.
        return started(startedBy(Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get()));
    }

    /** Taps "Sharing" on the mine tab, then "Device sharing". */
    private static ShareActivity openSharing() {
        return sharing().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate ShareActivity as a
     * turn of the phone would. The activity is built from the intent the share manager actually
     * started, so it gets the extras the app passes.
     */
    private static ActivityController<ShareActivity> sharing() {
        MainAty main = home();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigate_view)).setSelectedItemId(R.id.main_main3);
        // The entry is found by its text, and polling until it exists keeps the click from landing
        // on null if the tab's content appears later.
        await(() -> withText(main.getWindow().getDecorView(), main.getString(R.string.mine_share_manager)) != null);
        withText(main.getWindow().getDecorView(), main.getString(R.string.mine_share_manager)).performClick();
        ShareManagerActivity manager = startedBy(main);
        manager.findViewById(R.id.tv_device_manager).performClick();
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(manager).getNextStartedActivity()).setup();
    }

    /** Opens "who is this device shared with" from my device's row. */
    private static ShareSubUserActivity openSubUsers(ShareActivity share) {
        // Waits until my device's row is bound, then clicks the whole row rather than its title
        // view.
        await(() -> share.findViewById(R.id.share_my_device_list_recycle_item_title) != null);
        row(share.findViewById(R.id.share_my_device_list_recycle_item_title)).performClick();
        return startedBy(share);
    }

    /**
     * Climbs from a view to its item view, which is the ancestor whose parent is a RecyclerView.
     * The view passed in must lie inside a RecyclerView.
     */
    private static View row(View inRow) {
        View v = inRow;
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void confirmDialog(String button) {
        // Clicks the button with the given text in the most recently shown dialog, so it must be
        // called after that dialog has opened.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    private JSONObject binding(String account, String iotId) {
        // Finds the binding row that joins an account to a device, or returns null when there is
        // none. Tests await null to see an unbind reach the cloud.
        return LocalCloud.get().rows("bindings").stream()
                .filter(b -> account.equals(b.getString("accountId")) && iotId.equals(b.getString("iotId")))
                .findFirst().orElse(null);
    }

    private void shareWithMe() {
        // Writes the binding that a share leaves behind: theirs bound to me with owned 0, keyed by
        // account and device id. The friend's own binding of theirs is left as it is.
        Map<String, Object> binding = new HashMap<>();
        binding.put("accountId", me);
        binding.put("iotId", theirs);
        binding.put("owned", 0);
        binding.put("gmtCreate", System.currentTimeMillis());
        LocalCloud.get().putRow("bindings", me + "|" + theirs, binding);
    }

    @Test
    public void sharingListsMyDevicesAndTheDevicesSharedWithMe() {
        shareWithMe();
        ShareActivity share = openSharing();
        // Waits for a row in my devices and a row in the shared-with-me list before reading their
        // texts.
        await(() -> share.findViewById(R.id.share_my_device_list_recycle_item_title) != null
                && share.findViewById(R.id.share_shared_device_list_recycle_item_desc) != null);
        assertEquals("Smart plug", ((TextView) share.findViewById(R.id.share_my_device_list_recycle_item_title)).getText().toString());
        // a shared device shows whose it is
        assertEquals("13900000002", ((TextView) share.findViewById(R.id.share_shared_device_list_recycle_item_desc)).getText().toString());
    }

    @Test
    public void sharingMyDeviceByPhoneNumberSendsTheInvitation() {
        ShareActivity share = openSharing();
        // "choose" follows the tab shown (my devices), not a later answer for the empty "shared with me" list
        SharedDeviceFragment shared = (SharedDeviceFragment) share.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SharedDeviceFragment).findFirst().get();
        // The test waits for the shared list's refresh to stop, so its first load has answered
        // before the race below is set up.
        SwipeRefreshLayout sharedList = shared.getView().findViewById(R.id.refresh_layout);
        await(() -> share.findViewById(R.id.share_my_device_list_recycle_item_title) != null && !sharedList.isRefreshing());
        share.findViewById(R.id.share_main_activity_shared_device_button).performClick();
        sharedList.setRefreshing(true); // pulled to refresh, and back to my devices before the answer
        // Calls the fragment's refresh listener directly, which is the call a pull gesture makes.
        // Its answer arrives only after the switch back to my devices below.
        shared.onRefresh();
        share.findViewById(R.id.share_main_activity_my_device_button).performClick();
        await(() -> !sharedList.isRefreshing());
        // With my devices shown and one of them listed, the choose button must still be enabled
        // after the late answer for the empty list comes in.
        assertTrue(withText(share.getWindow().getDecorView(), getString(R.string.share_main_title_choice)).isEnabled());
        ShareSubUserActivity subUsers = openSubUsers(share);
        withText(subUsers.getWindow().getDecorView(), getString(R.string.share_main_add_user)).performClick();
        ShareAddUserActivity add = startedBy(subUsers);
        // a dialling code is picked on this page
        add.findViewById(R.id.share_add_user_select_country).performClick();
        Activity codes = startedBy(add);
        ListView list = codes.findViewById(com.aliyun.iot.aep.sdk.login.oa.ui.R.id.country_list);
        // Walks the country list in order and stops at the first entry whose display name matches.
        int uk = 0;
        while (!"United Kingdom".equals(((CountrySort) list.getAdapter().getItem(uk)).displayName)) uk++;
        list.performItemClick(null, uk, uk);
        // Robolectric does not pass a finished activity's result back on its own, so the code
        // page's result is handed to add here; the code label checked next depends on it.
        shadowOf(add).receiveResult(codes.getIntent(), shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        assertEquals("+44", ((TextView) add.findViewById(R.id.share_add_user_select_country_code)).getText().toString());
        ((EditText) add.findViewById(R.id.share_add_user_activity_account_phone_number)).setText("13900000002");
        withText(add.getWindow().getDecorView(), getString(R.string.share_main_add_share_user_submit)).performClick();

        await(add::isFinishing);
        assertEquals(getString(R.string.share_main_add_share_user_success), ShadowToast.getTextOfLatestToast());
        // The invitation names the sender, the receiver found from the phone number, and the
        // device being shared.
        JSONObject invitation = LocalCloud.get().rows("shares").get(0);
        assertEquals(me, invitation.getString("fromId"));
        assertEquals(friend, invitation.getString("toId"));
        assertEquals(mine, invitation.getString("iotId"));
    }

    // sharing with oneself is refused with its own message
    @Test
    public void sharingWithMyOwnNumberIsRefused() {
        // The number typed is the signed-in account's own. The awaited toast shows the refusal is
        // done, and after it the shares table must still be empty.
        ShareSubUserActivity subUsers = openSubUsers(openSharing());
        withText(subUsers.getWindow().getDecorView(), getString(R.string.share_main_add_user)).performClick();
        ShareAddUserActivity add = startedBy(subUsers);
        ((EditText) add.findViewById(R.id.share_add_user_activity_account_phone_number)).setText("13800000001");
        withText(add.getWindow().getDecorView(), getString(R.string.share_main_add_share_user_submit)).performClick();

        await(() -> getString(R.string.page_share_can_not_share_to_mine).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LocalCloud.get().rows("shares").isEmpty());
    }

    @Test
    public void removingAUserFromMyDeviceUnbindsThem() {
        // Shares my device with friend by writing the binding directly with owned 0, as
        // shareWithMe() does in the other direction.
        Map<String, Object> binding = new HashMap<>();
        binding.put("accountId", friend);
        binding.put("iotId", mine);
        binding.put("owned", 0);
        binding.put("gmtCreate", System.currentTimeMillis());
        LocalCloud.get().putRow("bindings", friend + "|" + mine, binding);

        ShareSubUserActivity subUsers = openSubUsers(openSharing());
        await(() -> subUsers.findViewById(R.id.share_sub_user_list_recycle_item_name) != null);
        assertEquals("13900000002", ((TextView) subUsers.findViewById(R.id.share_sub_user_list_recycle_item_name)).getText().toString());
        row(subUsers.findViewById(R.id.share_sub_user_list_recycle_item_name)).performClick();
        // Confirming the dialog unbinds that user, and both the cloud row and the list row must
        // disappear.
        confirmDialog(getString(R.string.ali_sdk_openaccount_confirm));

        await(() -> binding(friend, mine) == null);
        await(() -> subUsers.findViewById(R.id.share_sub_user_list_recycle_item_name) == null);
    }

    @Test
    public void removingADeviceSharedWithMe() {
        shareWithMe();
        ShareActivity share = openSharing();
        share.findViewById(R.id.share_main_activity_shared_device_button).performClick();
        await(() -> share.findViewById(R.id.ll_del) != null);
        share.findViewById(R.id.ll_del).performClick();
        confirmDialog(getString(R.string.share_delete));

        await(() -> binding(me, theirs) == null);
        await(() -> getString(R.string.share_unbind_account_success).equals(ShadowToast.getTextOfLatestToast()));
        // Removing a device shared with me drops only my binding; the owner's binding of the same
        // device stays.
        assertTrue(binding(friend, theirs) != null);
    }

    // after the phone is turned, the devices chosen on the tab shown are the ones removed
    @Test
    public void afterTurningThePhoneTheChosenSharedDevicesAreRemoved() {
        shareWithMe();
        ActivityController<ShareActivity> sharing = sharing();
        sharing.get().findViewById(R.id.share_main_activity_shared_device_button).performClick();
        await(() -> sharing.get().findViewById(R.id.share_shared_device_list_recycle_item_desc) != null);
        // recreate() destroys the activity and rebuilds it from its saved state, as a rotation
        // does, with the shared tab showing.
        sharing.recreate();
        ShareActivity share = sharing.get();
        await(() -> share.findViewById(R.id.share_shared_device_list_recycle_item_desc) != null
                && withText(share.getWindow().getDecorView(), getString(R.string.share_main_title_choice)).isEnabled());
        withText(share.getWindow().getDecorView(), getString(R.string.share_main_title_choice)).performClick();
        share.findViewById(R.id.tv_select_all).performClick();
        share.findViewById(R.id.tv_ensure).performClick();
        // The confirm label here is the same literal that the ensure button is expected to show in
        // the swipe test.
        confirmDialog("删除");

        await(() -> binding(me, theirs) == null);
        // Only the shared device is removed and my own binding remains, so the chosen set came
        // from the tab that was showing.
        assertTrue(binding(me, mine) != null);
    }

    // a swipe to the devices shared with me moves the tab too, so choosing there offers removal
    @Test
    public void swipingToSharedDevicesOffersToRemoveThem() {
        shareWithMe();
        ShareActivity share = openSharing();
        await(() -> share.findViewById(R.id.share_shared_device_list_recycle_item_desc) != null);
        ViewPager pager = share.findViewById(R.id.view_pager);
        pager.beginFakeDrag();
        // Dragging by minus one page width moves the pager one page forward, from my devices to
        // the list shared with me.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        withText(share.getWindow().getDecorView(), getString(R.string.share_main_title_choice)).performClick();

        // The swipe must also select the shared tab's button, and choosing there gives the ensure
        // button the removal label.
        assertTrue(share.findViewById(R.id.share_main_activity_shared_device_button).isSelected());
        assertEquals("删除", ((TextView) share.findViewById(R.id.tv_ensure)).getText().toString());
    }

    @Test
    public void scanningAShareCodeAddsTheDevice() {
        // The same string is the shareQr row key and the QR content below, so the decoded text
        // matches the stored row exactly.
        String key = "THING_SHARE_" + "k".repeat(24);
        Map<String, Object> code = new HashMap<>();
        code.put("qrKey", key);
        code.put("fromId", friend);
        code.put("iotIds", JSONArray.parseArray("[\"" + theirs + "\"]"));
        // The code expires 600_000 ms, which is ten minutes, after it is written, so it is still
        // valid when it is scanned.
        code.put("expire", System.currentTimeMillis() + 600_000);
        LocalCloud.get().putRow("shareQr", key, code);

        MainAty main = home();
        Router.getInstance().toUrl(main, "https://com.belderix.bta/page/qr/code");
        QrAty scan = startedBy(main);
        ((ZBarView) scan.findViewById(R.id.zbarview)).decodeQRCode(EncodingUtils.createQRCode(key, 300, 300, null));

        await(scan::isFinishing);
        // The scan binds theirs to me with owned 0, the same shape that shareWithMe() writes by
        // hand.
        assertEquals(0, binding(me, theirs).getIntValue("owned"));
        assertEquals(getString(R.string.share_shared_user_success), ShadowToast.getTextOfLatestToast());
    }

    // an unknown code adds nothing
    @Test
    public void anUnknownShareCodeAddsNothing() {
        MainAty main = home();
        Router.getInstance().toUrl(main, "https://com.belderix.bta/page/qr/code");
        QrAty scan = startedBy(main);
        ((ZBarView) scan.findViewById(R.id.zbarview)).decodeQRCode(EncodingUtils.createQRCode("THING_SHARE_gone", 300, 300, null));

        // The scanner page closes even when the code is refused.
        await(scan::isFinishing);
        assertNull(binding(me, theirs));
        // the cloud's message, in the toast the app shows
        assertNotNull(withText(ShadowToast.getLatestToast().getView(), "the share QR code is invalid or has expired"));
    }

    private static String getString(int id) {
        // Resolves strings through the application, since the test class is not a Context.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
