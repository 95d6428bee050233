/*
 * Robolectric tests that drive the account screens reached from the home screen's "Me" tab against
 * the LocalCloud backend, then check both the screens and the rows LocalCloud stores. Shared
 * helpers build the starting point: mineTab signs in and opens the tab, settings taps through to
 * the settings screen, tapInDialog presses a button in the newest dialog, and loginOnAnotherPhone
 * posts a second login straight to the backend over HTTP. Each test chains these, waits on backend
 * state or screen text, and then asserts the session flag in HttpHelper and which screen the home
 * screen starts next.
 */
package com.belderix.bta.page.home.cooking.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.R;
import com.belderix.bta.aep.oa.page.cooking.OALoginByCodeAty;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.home.cooking.fragment.MainMineFragment;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.page.mine.user.activity.ClipImageActivity;
import com.belderix.bta.page.mine.user.activity.MineSettingAccountManagerPageActivity;
import com.belderix.bta.page.mine.user.activity.OARemoveAccountActivity;
import com.belderix.bta.utils.SpUtil;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.belderix.bta.widget.dialog.DialogAty;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

import localcloud.LocalCloud;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's account, from the home screen's "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingJobsTest extends AccountJobsBase {
    /**
     * The one account every test here uses; loginOnAnotherPhone puts it into its JSON body too, so
     * a change here must stay a plain digit string.
     */
    static final String PHONE = "13800000001";

    /** Signed in on a phone where the app has run before; the "Me" tab of the home screen. */
    static MainAty mineTab() {
        signIn(PHONE, "secret123");
        MainAty home = launch();
        // The first-run flag is stored before started(home) runs, so the home screen is brought up
        // as on a phone that has opened the app before.
        SpUtil.putBoolean(home, "isFirstOpenApp", false);
        started(home);
        // main_main3 is the bottom-bar item for the "Me" tab.
        tap(home, R.id.main_main3);
        // The tab shows the account's phone number only once the profile has loaded, so waiting
        // for it keeps later taps from hitting an empty tab.
        await(() -> withText(home.getWindow().getDecorView(), PHONE) != null);
        return home;
    }

    static SettingAty settings(MainAty home) {
        // The settings entry is found by its localised label, not by id, so the test depends on
        // that text being shown on the tab.
        tapText(home.getWindow().getDecorView(), home.getString(R.string.mine_setting));
        return next(home);
    }

    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives a readable failure when the preceding tap opened no dialog, instead of a
        // NullPointerException on getWindow.
        assertNotNull("no dialog", d);
        tapText(d.getWindow().getDecorView(), text);
    }

    @Test
    public void theSignedInUserChangesThePasswordBySmsCode() {
        SettingAty settings = settings(mineTab());
        tap(settings, R.id.tv_modify_password);
        ModifyPwdAty check = next(settings);
        assertEquals(PHONE, text(check, R.id.login_id));
        // Requests an SMS code; LocalCloud records it per phone, and the next wait holds until
        // that code exists so it can be typed.
        tap(check, R.id.tv_get_verify);
        await(() -> LocalCloud.get().smsCode(PHONE) != null);
        type(check, R.id.et_verify_code, LocalCloud.get().smsCode(PHONE));
        tap(check, R.id.btn_next);
        ResetPasswordAty reset = next(check);
        // On the reset screen the new password goes into the field with id login_id.
        type(reset, R.id.login_id, "new12345");
        tap(reset, R.id.btn_login);
        // Both the code check and the reset screen must close for the change to count as finished.
        await(() -> reset.isFinishing() && check.isFinishing());
        // Row 0 is the only account, the one signIn created, so its stored password must now be
        // the new one.
        assertEquals("new12345", LocalCloud.get().rows("accounts").get(0).getString("password"));
        // Changing the password does not end the current session.
        assertTrue(HttpHelper.INSTANCE.isLogin());
    }

    @Test
    public void loggingOutClosesTheSettingsAndOffersTheLogin() {
        MainAty home = mineTab();
        SettingAty settings = settings(home);
        tap(settings, R.id.tv_log_out);
        // The confirm button is found by its label mine_account_logout_ensure inside the
        // confirmation dialog.
        tapInDialog(settings.getString(R.string.mine_account_logout_ensure));
        assertFalse(HttpHelper.INSTANCE.isLogin());
        assertTrue(settings.isFinishing());
        // After logout the home screen's next started screen must be the code login.
        assertTrue(next(home) instanceof OALoginByCodeAty);
        // The session is checked in both HttpHelper and LoginBusiness, since each keeps its own
        // signed-in flag.
        assertFalse(LoginBusiness.isLogin());
        // The home screen itself switches to the "go log in" label.
        assertNotNull(withText(home.getWindow().getDecorView(), home.getString(R.string.cooking_login_go)));
    }

    // cancelling the confirmation keeps the user signed in
    @Test
    public void cancellingTheLogoutKeepsTheSession() {
        SettingAty settings = settings(mineTab());
        tap(settings, R.id.tv_log_out);
        // Pressing the component_cancel label leaves the dialog without touching the session or
        // the settings screen.
        tapInDialog(settings.getString(R.string.component_cancel));
        assertTrue(HttpHelper.INSTANCE.isLogin());
        assertFalse(settings.isFinishing());
    }

    // signing in on another phone signs this one out; "sign in again" offers the login
    @Test
    public void aLoginOnAnotherPhoneSignsThisOneOut() throws Exception {
        MainAty home = launch();
        // Waits for a push client id stored under KEY_MX_CLIENT_ID before signing in, so this
        // phone's login carries its own id and the second login, with clientid "other-phone", is
        // seen as a different device.
        await(() -> !UpgradeHelper.getString("KEY_MX_CLIENT_ID", "").isEmpty());
        signIn(PHONE, "secret123");
        SpUtil.putBoolean(home, "isFirstOpenApp", false);
        // The home login label shows the phone number once the session is active.
        await(() -> text(home, R.id.tv_home_login).contains(PHONE));
        started(home);
        loginOnAnotherPhone();
        DialogAty notice = next(home);
        // The notice screen must carry exactly this title text, line break included.
        assertEquals("您的账号在另一台设备登录了\n请重新操作", text(notice, R.id.tv_title));
        // tv_ensure is the "sign in again" button; it ends the session and opens the code login.
        tap(notice, R.id.tv_ensure);
        assertFalse(HttpHelper.INSTANCE.isLogin());
        assertTrue(next(home) instanceof OALoginByCodeAty);
    }

    // "I see" signs out too, but keeps the home screen
    @Test
    public void dismissingTheOtherLoginNoticeStillSignsOut() throws Exception {
        MainAty home = launch();
        await(() -> !UpgradeHelper.getString("KEY_MX_CLIENT_ID", "").isEmpty());
        signIn(PHONE, "secret123");
        SpUtil.putBoolean(home, "isFirstOpenApp", false);
        await(() -> text(home, R.id.tv_home_login).contains(PHONE));
        started(home);
        // the home has loaded: a request still under way at the tap would be refused after the
        // sign-out and sign out again, offering the login
        requestsEnded();
        loginOnAnotherPhone();
        DialogAty notice = next(home);
        // tv_cancel dismisses the notice; the session is still ended.
        tap(notice, R.id.tv_cancel);
        assertFalse(HttpHelper.INSTANCE.isLogin());
        // The home screen falls back to the cooking_login_go label once signed out.
        await(() -> home.getString(R.string.cooking_login_go).equals(text(home, R.id.tv_home_login)));
        // No further screen has been started from home, so dismissing keeps the user on the home
        // screen.
        assertTrue(startedScreens(home).isEmpty());
    }

    /** The same account signs in on a second phone (another MobPush registration id). */
    static void loginOnAnotherPhone() throws Exception {
        // Built by concatenation, which only yields valid JSON because PHONE holds digits and
        // needs no escaping.
        String body = "{\"account\":\"" + PHONE + "\",\"password\":\"secret123\",\"area\":\"86\",\"clientid\":\"other-phone\"}";
        Request login = new Request.Builder().url(LocalCloud.get().baseUrl() + "/app/v1/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.getBytes(StandardCharsets.UTF_8))).build();
        // execute runs the call synchronously, so the backend has handled the second login before
        // this returns; the response is closed unread to free the connection.
        new OkHttpClient().newCall(login).execute().close();
    }

    // a new avatar from the album is cut to a square, uploaded and kept in the profile
    @Test
    public void anAlbumPictureBecomesTheAvatar() throws Exception {
        MainAty home = mineTab();
        // The "Me" fragment is picked out of the home screen's fragments; get() throws if the tab
        // was never added.
        MainMineFragment mine = (MainMineFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainMineFragment).findFirst().get();
        ((ViewGroup) ((ViewGroup) mine.requireView()).getChildAt(0)).getChildAt(0).performClick();
        tapInDialog(home.getString(R.string.page_me_photo_album));
        // The album intent is kept so the picked picture can be delivered back as its result.
        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;
        File picture = new File(home.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 by 200 picture, deliberately not square, so the clip screen has to cut it to a
            // square.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric starts no real album, so the result is handed to the home screen as if a
        // picture had been picked.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ClipImageActivity clip = next(home);
        tapText(clip.getWindow().getDecorView(), clip.getString(R.string.account_complete));
        await(clip::isFinishing);
        // The clip screen returns the uploaded picture's address in the "uri" extra; it is read
        // before the result goes back to home.
        String url = shadowOf(clip).getResultIntent().getStringExtra("uri");
        // The clip result is passed to home by hand, because Robolectric does not route results
        // between activities itself.
        shadowOf(home).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The profile is updated once the home screen saves that same address as the account's
        // avatar.
        await(() -> url.equals(LocalCloud.get().rows("accounts").get(0).getString("avatar")));
    }

    // the nickname is changed on the account page
    @Test
    public void theNicknameIsChangedOnTheAccountPage() {
        MainAty home = mineTab();
        // The account page is opened through the router by its URL path, the way the app navigates
        // to it.
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/me/settings/account");
        MineSettingAccountManagerPageActivity account = next(home);
        // The setting_click_set label appears only after the account page has loaded its data.
        await(() -> withText(account.getWindow().getDecorView(), account.getString(R.string.setting_click_set)) != null);
        account.findViewById(R.id.mine_home_nickname_minenotifyitem).performClick();
        // The nickname entry opens a dialog with an edit field; the latest dialog is that one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mine_dialog_edit_textview)).setText("Chef Li");
        d.findViewById(R.id.mine_dialog_positive_button).performClick();
        // The backend must store the new nickname before the page is expected to show it.
        await(() -> "Chef Li".equals(LocalCloud.get().rows("accounts").get(0).getString("nickname")));
        await(() -> withText(account.getWindow().getDecorView(), "Chef Li") != null);
    }

    @Test
    public void deletingTheAccountRemovesItAndSignsOut() {
        MainAty home = mineTab();
        SettingAty settings = settings(home);
        // On the settings screen the entry with id tv_cancel opens the remove-account page.
        tap(settings, R.id.tv_cancel);
        OARemoveAccountActivity remove = next(settings);
        tapText(remove.getWindow().getDecorView(), remove.getString(R.string.setting_remove_account));
        // The positive button of the confirmation dialog performs the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.mine_dialog_positive_button).performClick();
        await(remove::isFinishing);
        // accountId returns null once LocalCloud no longer has an account for the phone.
        assertNull(LocalCloud.get().accountId(PHONE));
        assertFalse(HttpHelper.INSTANCE.isLogin());
        assertTrue(next(home) instanceof OALoginByCodeAty);
    }
}
