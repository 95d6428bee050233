/*
 * Tests of the message centre with its device, share and push-record tabs. Before each test a
 * product with a troubleshooting PDF address is added, the user signs in and a device is bound to
 * that account. openMessages starts the app from the launcher and opens the centre from the mine
 * tab; tab and unread read the red points of the page indicator, and row climbs from a view to its
 * list row so it can be tapped. Each test seeds LocalCloud with messages, shares or push records,
 * then checks the screens and the rows LocalCloud stores.
 */
package com.belderix.bta.page.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.message.detail.MessageDetailActivity;
import com.belderix.bta.page.mine.about.activity.MineProtocolActivity;
import com.belderix.bta.pdf_viewer.PdfViewerAty;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;

import localcloud.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message centre, opened from the mine tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestBase {
    /**
     * The signed-in account's id, used as receiver of seeded messages, shares and push records.
     */
    private String me;
    /**
     * The iotId of the device bound to the signed-in account in setup.
     */
    private String device;

    @Before
    public void signInWithADevice() {
        // errPdfUrl is the troubleshooting guide an alarm's detail screen opens later.
        LocalCloud.get().addProduct("pk1", "Smoke sensor", Collections.singletonMap("errPdfUrl", "http://127.0.0.1/files/err.pdf"));
        signIn("13800000001", "pw123456");
        me = LocalCloud.get().accountId("13800000001");
        // The device is added and bound to the account, so alarms for it belong to this user.
        device = LocalCloud.get().addDevice("pk1", "dn1", null);
        LocalCloud.get().bindDevice(me, device, null);
    }

    /** Starts the app from its launcher and taps "Messages" on the mine tab. */
    private static MessageActivity openMessages() {
        // Starting from StartActivity with the launcher intent takes the same path as a real app
        // start to the home screen.
        MainAty main = started(startedBy(Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get()));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigate_view)).setSelectedItemId(R.id.main_main3);
        // The mine tab fills in after selection, so the entry is tapped only once its label
        // exists.
        await(() -> withText(main.getWindow().getDecorView(), main.getString(R.string.mine_message_center)) != null);
        withText(main.getWindow().getDecorView(), main.getString(R.string.mine_message_center)).performClick();
        return startedBy(main);
    }

    private static View tab(MessageActivity msg, int position) {
        // The indicator's children are the tabs in order; the tests use 0 for device messages, 1
        // for shares and 2 for push records.
        return ((ViewGroup) msg.findViewById(R.id.message_page_pageindicator)).getChildAt(position);
    }

    private static boolean unread(MessageActivity msg, int position) {
        // A tab counts as unread when its red point view is visible.
        return tab(msg, position).findViewById(R.id.pageindicator_tabredpoint_view).getVisibility() == View.VISIBLE;
    }

    /** The list row (the RecyclerView's child) holding this view. */
    private static View row(View inRow) {
        View v = inRow;
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static String text(MessageActivity msg, int id) {
        View v = msg.findViewById(id);
        // Returns null while the view is absent, so await conditions can poll before the list has
        // filled.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void messageCentreMarksUnreadTabsAndListsDeviceAlarms() {
        String other = LocalCloud.get().addAccount("13900000002", "pw");
        // One message, one share and one push record give each of the three tabs something unread.
        LocalCloud.get().addMessage(me, "device", "Alarm", "smoke detected", device);
        LocalCloud.get().addShare(other, me, device);
        LocalCloud.get().addPushRecord(me, "New recipes", "ten new recipes", "");

        MessageActivity msg = openMessages();
        await(() -> unread(msg, 0) && unread(msg, 1) && unread(msg, 2));
        await(() -> "smoke detected".equals(text(msg, R.id.message_common_itemview_subhead)));
    }

    // no messages shows the empty page
    @Test
    public void noDeviceMessagesShowTheEmptyPage() {
        MessageActivity msg = openMessages();
        // With no seeded messages the device tab shows the empty page and no red point.
        await(() -> withText(msg.getWindow().getDecorView(), "No messages") != null);
        assertFalse(unread(msg, 0));
    }

    @Test
    public void anAlarmOpensItsDetailMarkedReadAndItsTroubleshootingGuide() {
        String id = LocalCloud.get().addMessage(me, "device", "Alarm", "smoke detected", device);
        MessageActivity msg = openMessages();
        await(() -> msg.findViewById(R.id.message_common_itemview_subhead) != null);

        row(msg.findViewById(R.id.message_common_itemview_subhead)).performClick();
        MessageDetailActivity detail = startedBy(msg);
        assertEquals("smoke detected", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // Opening the detail marks the message read on the backend, which sets isRead to 1.
        await(() -> LocalCloud.get().rows("messages").get(0).getIntValue("isRead") == 1);
        assertEquals(id, LocalCloud.get().rows("messages").get(0).getString("id"));

        // the guide's address comes from the server; until it has come the tap does nothing
        await(() -> {
            detail.findViewById(R.id.tv_see_detail).performClick();
            Intent next;
            while ((next = shadowOf(detail).peekNextStartedActivity()) != null && next.getComponent() == null) {
                shadowOf(detail).getNextStartedActivity(); // a permission request
            }
            return next != null;
        });
        PdfViewerAty pdf = startedBy(detail);
        assertEquals("http://127.0.0.1/files/err.pdf", pdf.getIntent().getStringExtra("url"));
    }

    // deleting the selected alarms in edit mode
    @Test
    public void editModeDeletesTheSelectedAlarm() {
        LocalCloud.get().addMessage(me, "device", "Alarm", "smoke detected", device);
        MessageActivity msg = openMessages();
        await(() -> msg.findViewById(R.id.message_common_itemview_subhead) != null);

        // The edit mode is entered through the button found by its label.
        withText(msg.getWindow().getDecorView(), "编辑").performClick();
        // In edit mode tapping the row selects it rather than opening its detail.
        row(msg.findViewById(R.id.message_common_itemview_subhead)).performClick();
        msg.findViewById(R.id.tv_del).performClick();
        // The delete dialog's confirm button is found by its "Delete" label.
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        await(() -> LocalCloud.get().rows("messages").isEmpty());
        await(() -> withText(msg.getWindow().getDecorView(), "No messages") != null);
    }

    @Test
    public void acceptingAShareInvitationBindsTheDevice() {
        String other = LocalCloud.get().addAccount("13900000002", "pw");
        String shared = LocalCloud.get().addDevice("pk1", "dn2", null);
        LocalCloud.get().bindDevice(other, shared, null);
        LocalCloud.get().addShare(other, me, shared);

        MessageActivity msg = openMessages();
        tab(msg, 1).performClick();
        // The agree button is only usable once the share row is shown on the share tab, so both
        // presence and visibility are awaited.
        await(() -> msg.findViewById(R.id.message_itemview_share_agree) != null
                && msg.findViewById(R.id.message_itemview_share_agree).isShown());
        msg.findViewById(R.id.message_itemview_share_agree).performClick();

        await(() -> "已接受".equals(text(msg, R.id.tv_status)));
        // Accepting sets the share's status to 1.
        assertEquals(1, LocalCloud.get().rows("shares").get(0).getIntValue("status"));
        // The new binding for the accepted device has owned 0, because the device stays owned by
        // the sharing account.
        assertEquals(0, LocalCloud.get().rows("bindings").stream()
                .filter(b -> me.equals(b.getString("accountId")) && shared.equals(b.getString("iotId")))
                .findFirst().get().getIntValue("owned"));
    }

    @Test
    public void aPushRecordOpensItsPage() {
        LocalCloud.get().addPushRecord(me, "New recipes", "ten new recipes", "http://127.0.0.1/files/recipes.html");
        MessageActivity msg = openMessages();
        tab(msg, 2).performClick();
        await(() -> "ten new recipes".equals(text(msg, R.id.message_common_itemview_subhead)));

        row(msg.findViewById(R.id.message_common_itemview_subhead)).performClick();
        // A push record with an address opens MineProtocolActivity with the address as "url" and
        // the record's title as "title".
        Intent page = shadowOf(msg).getNextStartedActivity();
        assertEquals(MineProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/files/recipes.html", page.getStringExtra("url"));
        assertEquals("New recipes", page.getStringExtra("title"));
    }

    // nothing in the app starts this screen
    @Test
    public void doNotDisturbTurnsBothAlertsOff() {
        // The settings screen is built directly, since no screen in the app starts it.
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        CompoundButton ring = settings.findViewById(R.id.messagesetting_page_ringtonealert_switchitem)
                .findViewById(R.id.messagesetting_itemview_switchbutton);
        CompoundButton quiet = settings.findViewById(R.id.messagesetting_page_nodisturb_switchitem)
                .findViewById(R.id.messagesetting_itemview_switchbutton);
        // Switching do-not-disturb on turns the ringtone alert off, and switching the ringtone
        // back on turns do-not-disturb off; the two switches never stay on together.
        ring.setChecked(true);
        quiet.setChecked(true);
        assertFalse(ring.isChecked());
        ring.setChecked(true);
        assertFalse(quiet.isChecked());
    }

    @Test
    public void aMessageCentreLinkOpensTheMessageCentre() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Drains every intent the home shell started during setup, so the next one read is the one
        // the link produces.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the home shell opened by itself
        }
        // The message-centre link arrives as a new intent to the already running home shell.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://iot.aliyun.com/page/messagecenter?msgtype=device")));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
    }
}
