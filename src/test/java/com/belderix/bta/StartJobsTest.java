/*
 * Drives cold starts from the launcher against the local cloud. The tests cover restoring a stored
 * session, dropping a session the server has ended, opening the agreement's linked document, and
 * agreeing after the agreement screen is rebuilt. Each test builds StartActivity itself and
 * follows the started screens with next or StartTest's helpers. A session comes from signIn, and
 * appRestarted then clears the login library's preferences to imitate a new process.
 */
package com.belderix.bta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.belderix.bta.page.home.AgreementActivity;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.mine.about.activity.MineProtocolActivity;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import localcloud.LocalCloud;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AccountJobsBase {
    static final String PHONE = "13800000001";

    /** The app process ended; at its next start only the app server's token is still kept. */
    static void appRestarted() {
        // Only the login library's preference file is cleared. The token kept through MXPreference
        // survives, and the next start restores the session from it; the server-ended test below
        // also uses it to delete the account.
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginBusiness.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void theStoredSessionIsRestoredAtTheNextStart() {
        signIn(PHONE, "secret123");
        appRestarted();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        MainAty home = next(start);
        // StartActivity finishes once it has handed off to home, rather than staying beneath it.
        assertTrue(start.isFinishing());
        // The hadLogin extra in home's intent shows that the start found a session and opened home
        // as signed in.
        assertTrue(home.getIntent().getBooleanExtra("hadLogin", false));
        assertTrue(LoginBusiness.isLogin());
        // The phone appears on home only after the restored account has loaded, so the test waits
        // for it instead of reading it at once.
        await(() -> text(home, R.id.tv_home_login).contains(PHONE));
    }

    // a session the server has ended is not restored; home opens and the app signs out
    @Test
    public void aSessionTheServerEndedIsNotRestored() throws Exception {
        signIn(PHONE, "secret123");
        appRestarted();
        // the account was deleted on another phone
        new OkHttpClient().newCall(new Request.Builder().url(LocalCloud.get().baseUrl() + "/app/v1/user/delete")
                .header("authorization", MXPreference.INSTANCE.getToken()).delete().build()).execute().close();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        MainAty home = next(start);
        // Home still opens, but without hadLogin, and the login library reports no session.
        assertFalse(home.getIntent().getBooleanExtra("hadLogin", false));
        assertFalse(LoginBusiness.isLogin());
        // The app server's login state is cleared after home opens, so the test waits for that
        // before checking that home shows its sign-in prompt.
        await(() -> !HttpHelper.INSTANCE.isLogin());
        await(() -> home.getString(R.string.cooking_login_go).equals(text(home, R.id.tv_home_login)));
    }

    // the agreement's links open the documents the server names
    @Test
    public void theAgreementLinksOpenTheServersDocuments() {
        Map<String, Object> doc = new HashMap<>();
        // The row put in the local cloud's docs table supplies the URL that the agreement's
        // service link must open.
        doc.put("doc_type", 2);
        doc.put("doc_id", 7);
        doc.put("title", "Service agreement");
        doc.put("url", "http://127.0.0.1/files/service.html");
        LocalCloud.get().putRow("docs", "7", doc);
        AgreementActivity agreement = StartTest.showAgreement();
        DialogFragment dialog = (DialogFragment) agreement.getSupportFragmentManager().findFragmentByTag("ServiceProtocolDialog");
        TextView content = dialog.requireView().findViewById(R.id.tv_start_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan link = null;
        // Looks for the clickable span whose covered text equals the service agreement string; if
        // several match, the last one wins.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (agreement.getString(R.string.agreement_service_protocol).contentEquals(
                    text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) link = span;
        }
        assertNotNull(link);
        // Calls the span's click handler with the content view as the widget, as a tap on the text
        // would.
        link.onClick(content);
        MineProtocolActivity page = next(agreement);
        WebView web = find(page.getWindow().getDecorView());
        // The document page's URL arrives from the server off the main thread, so the test waits
        // for the WebView's last loaded URL.
        await(() -> "http://127.0.0.1/files/service.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse("the agreement waits for an answer", agreement.isFinishing());
        // Opening a document neither closes the agreement nor records acceptance, so the agreement
        // key stays at its default of 0.
        assertEquals(0, UpgradeHelper.getInt("KEY_MX_AGREEMENT", 0));
    }

    // the screen turns while the agreement asks; agreeing then still opens home
    @Test
    public void theAgreementStillAnswersAfterTheScreenTurns() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // recreate destroys and rebuilds the agreement screen, as a configuration change does,
        // before any answer is given.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().recreate().get();
        // Idling lets the rebuilt screen show its dialog again before tap looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.tap(agreement, R.id.tv_start_agreement);
        assertEquals(MainAty.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreement.isFinishing());
    }

    /**
     * Searches the view tree depth-first for the first WebView and returns null when there is
     * none; unlike withText, it ignores visibility.
     */
    static WebView find(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
