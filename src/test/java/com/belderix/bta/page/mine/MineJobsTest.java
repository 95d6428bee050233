/*
 * Tests of the mine pages: the tab itself, about, language, feedback, help and third-party
 * platforms. Setup adds a product with a manual PDF, signs in and binds one device. mineTab starts
 * the app from the launcher on its mine tab; tap and click find a view by its text and press it or
 * the nearest ancestor with a click listener; route opens pages of the home shell's mine tab
 * through the router. Tests seed LocalCloud rows, walk the screens, and check the pages opened,
 * the URLs loaded and the rows stored.
 */
package com.belderix.bta.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.home.cooking.mine.AboutAty;
import com.belderix.bta.page.home.cooking.mine.setting.SettingAty;
import com.belderix.bta.page.message.MessageActivity;
import com.belderix.bta.page.mine.about.activity.MineProtocolActivity;
import com.belderix.bta.page.mine.about.activity.MineSettingAboutPageActivity;
import com.belderix.bta.page.mine.faq.MineFAQActivity;
import com.belderix.bta.page.mine.faq.MineFAQAppActivity;
import com.belderix.bta.page.mine.feedback.MineAddFeedbackActivity;
import com.belderix.bta.page.mine.feedback.MineFeedbackActivity;
import com.belderix.bta.page.mine.feedback.MineFeedbackRecordActivity;
import com.belderix.bta.page.mine.feedback.MineFeedbackReplyActivity;
import com.belderix.bta.page.mine.setting.activity.MineSettingHomePageActivity;
import com.belderix.bta.page.mine.setting.activity.MineSettingLanguageActivity;
import com.belderix.bta.page.mine.tripartite_platform.activity.TmallGenieActivity;
import com.belderix.bta.page.mine.tripartite_platform.activity.TripartitePlatformListActivity;
import com.belderix.bta.page.share.ShareManagerActivity;
import com.belderix.bta.pdf_viewer.PdfViewerAty;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mine pages: settings, about, feedback, help and third-party platforms. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest extends AppTestBase {
    /**
     * The signed-in account's id, used to seed account, binding and feedback rows.
     */
    private String me;

    @Before
    public void signInWithADevice() {
        Map<String, Object> manuals = new HashMap<>();
        // productPdfUrl is the manual the help page opens for this product.
        manuals.put("productPdfUrl", "http://127.0.0.1/files/manual.pdf");
        LocalCloud.get().addProduct("pk1", "Smart oven", manuals);
        signIn("13800000001", "pw123456");
        me = LocalCloud.get().accountId("13800000001");
        // Binding a device makes the product appear on the feedback and help pages.
        LocalCloud.get().bindDevice(me, LocalCloud.get().addDevice("pk1", "dn1", null), null);
    }

    /** The home screen (from the launcher) on its mine tab. */
    private static MainAty mineTab() {
        // Same launcher path as a real app start, then the mine tab is selected by its bottom-bar
        // item.
        MainAty main = started(startedBy(Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get()));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigate_view)).setSelectedItemId(R.id.main_main3);
        // The upgrade-check label appears only once the mine tab has been drawn, which marks it as
        // ready.
        await(() -> withText(main.getWindow().getDecorView(), string(R.string.mine_about_upgrade_check)) != null);
        return main;
    }

    /** Taps the view showing this text (or its list row) and shows the page it opens. */
    private static <T extends Activity> T tap(Activity on, String text) {
        click(on, text);
        // startedBy gives the screen that tapping the text started from this one.
        return startedBy(on);
    }

    /** Taps the view showing this text, or the row holding it. */
    private static void click(Activity on, String text) {
        // Waits for the text first, since many pages fill their lists after loading.
        await(() -> withText(on.getWindow().getDecorView(), text) != null);
        View v = withText(on.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Opens a page of the mine tab of the home shell (MineHomePageFragment, which the launcher's
     * home does not show) the way that tab does: through the router, from the home screen.
     */
    private static <T extends Activity> T route(String path) {
        MainAty main = mineTab();
        // The path is appended to the same host the app's router serves, so each route test names
        // only the page path.
        com.aliyun.iot.aep.component.router.Router.getInstance().toUrl(main, "https://com.belderix.bta" + path);
        return startedBy(main);
    }

    private static String string(int id) {
        // Reads from the application's resources, so labels can be looked up before any screen
        // exists.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Depth-first search in child order; the root itself counts, and null comes back when
        // nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String loadedUrl(Activity page) {
        // The URL the first WebView on the page last loaded; a page without a WebView throws here.
        return shadowOf(first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void mineTabShowsTheAccountAndOpensItsPages() {
        // The nickname is stored on the backend before launch so the tab shows it once loaded.
        LocalCloud.get().putRow("accounts", me, java.util.Collections.singletonMap("nickname", "Chef Li"));
        MainAty main = mineTab();
        await(() -> withText(main.getWindow().getDecorView(), "Chef Li") != null);

        // Every tap starts from the home screen, and each label must open its own screen type.
        assertTrue(tap(main, string(R.string.mine_message_center)) instanceof MessageActivity);
        assertTrue(tap(main, string(R.string.mine_share_manager)) instanceof ShareManagerActivity);
        assertTrue(tap(main, string(R.string.page_me_mine_feedback)) instanceof MineFeedbackActivity);
        assertTrue(tap(main, string(R.string.mine_setting)) instanceof SettingAty);
        assertTrue(tap(main, string(R.string.mine_about_upgrade_check)) instanceof AboutAty);
    }

    @Test
    public void aboutShowsThePrivacyPolicyTheServerNames() {
        Map<String, Object> doc = new HashMap<>();
        // A doc with doc_type 1 is the one the about page opens as its privacy policy.
        doc.put("doc_type", 1);
        doc.put("doc_id", 1);
        doc.put("title", "Privacy policy");
        doc.put("url", "http://127.0.0.1/files/privacy.html");
        LocalCloud.get().putRow("docs", "1", doc);

        AboutAty about = tap(mineTab(), string(R.string.mine_about_upgrade_check));
        MineProtocolActivity policy = tap(about, string(R.string.mine_about_privacy_policy));
        await(() -> "http://127.0.0.1/files/privacy.html".equals(loadedUrl(policy)));
    }

    @Test
    public void choosingChineseSwitchesTheAppLanguage() {
        MineSettingHomePageActivity settings = route("/page/me/settings");
        MineSettingLanguageActivity language = tap(settings, string(R.string.mine_language));

        // Picking a language closes the page and changes the application's locale right away.
        click(language, "简体中文");
        assertTrue(language.isFinishing());
        assertEquals(Locale.CHINESE.getLanguage(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aboutPageSaysTheAppIsUpToDate() {
        MineSettingAboutPageActivity about = route("/page/me/about");
        click(about, string(R.string.mine_about_upgrade_check));
        // On the about page the upgrade check ends in the "latest version" toast when nothing
        // newer exists.
        assertTrue(ShadowToast.showedToast(string(R.string.mine_about_is_latestversion)));
    }

    @Test
    public void appFeedbackIsSubmitted() {
        MineFeedbackActivity feedback = tap(mineTab(), string(R.string.page_me_mine_feedback));
        // The bound product name appears once the feedback page has loaded its device list.
        await(() -> withText(feedback.getWindow().getDecorView(), "Smart oven") != null);
        MineAddFeedbackActivity add = tap(feedback, string(R.string.page_me_app_feedback));
        ((EditText) add.findViewById(R.id.edFeedback)).setText("The timer resets");
        add.findViewById(R.id.next).performClick();

        await(add::isFinishing);
        JSONObject sent = LocalCloud.get().rows("feedback").get(0);
        assertEquals("The timer resets", sent.getString("content"));
        // Feedback sent from the app page is stored with type 2.
        assertEquals(2, sent.getIntValue("type"));
    }

    // a support reply is flagged, read and answered
    @Test
    public void aSupportReplyIsReadAndAnswered() {
        Map<String, Object> sent = new HashMap<>();
        // A stored feedback with id 77 as the thread the reply belongs to; feedback_time is in
        // seconds.
        sent.put("feedback_id", 77L);
        sent.put("accountId", me);
        sent.put("type", 2);
        sent.put("content", "The timer resets");
        sent.put("status", 0);
        sent.put("product_key", "");
        sent.put("product_name", "");
        sent.put("feedback_time", System.currentTimeMillis() / 1000);
        sent.put("path", "");
        LocalCloud.get().putRow("feedback", "77", sent);
        // The reply makes the feedback page show its notification point.
        LocalCloud.get().replyFeedback(77, "Please update the oven");

        MineFeedbackActivity feedback = tap(mineTab(), string(R.string.page_me_mine_feedback));
        await(() -> feedback.findViewById(R.id.feedback_notify_point_imageview).getVisibility() == View.VISIBLE);
        // the history button on the navigation bar (its items follow the back button and the title)
        ((ViewGroup) ((ViewGroup) feedback.findViewById(R.id.navigation_bar)).getChildAt(2)).getChildAt(0).performClick();
        MineFeedbackRecordActivity records = startedBy(feedback);
        MineFeedbackReplyActivity thread = tap(records, "The timer resets");
        await(() -> withText(thread.getWindow().getDecorView(), "Please update the oven") != null);

        ((EditText) thread.findViewById(R.id.etFeedbackReply)).setText("Done, thanks");
        thread.findViewById(R.id.iv_send).performClick();
        // The answer must be stored on the backend before it is expected in the thread.
        await(() -> LocalCloud.get().rows("feedbackMsgs").stream().anyMatch(m -> "Done, thanks".equals(m.getString("content"))));
        await(() -> withText(thread.getWindow().getDecorView(), "Done, thanks") != null);

        // the photo sheet outlives a turn of the phone
        await(() -> {
            if (thread.getSupportFragmentManager().findFragmentByTag("showPhotoDialog") != null) return true;
            thread.findViewById(R.id.iv_send_img).performClick();
            return false;
        });
        // The screen is rebuilt as on rotation and the main looper drained; the test requires that
        // this completes without throwing.
        thread.recreate();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void helpShowsAppAnswersAndDeviceManuals() {
        Map<String, Object> faq = new HashMap<>();
        // faq_type 2 marks the answer as an app issue, listed under "App issue help".
        faq.put("faq_type", 2);
        faq.put("title", "How do I add a device?");
        faq.put("content", "Tap +");
        faq.put("url", "http://127.0.0.1/files/add.html");
        LocalCloud.get().putRow("faq", "1", faq);

        MineFAQActivity help = route("/page/me/faq");
        MineFAQAppActivity answers = tap(help, "App issue help");
        // The list shows each answer with its position number in front of the title.
        MineProtocolActivity answer = tap(answers, "1、How do I add a device?");
        assertEquals("http://127.0.0.1/files/add.html", loadedUrl(answer));

        // The device section of the help page is shown only after the bound products have loaded.
        await(() -> help.findViewById(R.id.mine_device_faq).getVisibility() == View.VISIBLE);
        click(help, "Smart oven");
        Intent[] manual = new Intent[1];
        // Intents without a component are drained until the one that opens a screen, the manual
        // viewer, comes up.
        await(() -> {
            Intent next = shadowOf(help).getNextStartedActivity();
            if (next != null && next.getComponent() != null) manual[0] = next;
            return manual[0] != null;
        });
        assertEquals(PdfViewerAty.class.getName(), manual[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1/files/manual.pdf", manual[0].getStringExtra("url"));
    }

    @Test
    public void thirdPartyPlatformsOpenTmallGenie() {
        MineSettingHomePageActivity settings = route("/page/me/settings");
        // Settings, then the platform list, then the platform's own page, each found by its label.
        TripartitePlatformListActivity platforms = tap(settings, string(R.string.mine_tripartite_platform));
        TmallGenieActivity genie = tap(platforms, string(R.string.mine_tmall_genie));
        // The platform page shows its own name as proof it opened.
        assertNotNull(withText(genie.getWindow().getDecorView(), string(R.string.mine_tmall_genie)));
    }
}
