/*
 * Signs in from the signed-out home screen in each way the login screens offer, against
 * LocalCloud's accounts and SMS codes: by SMS code, by phone or e-mail password, by WeChat when it
 * is absent, and through the forgotten-password reset. smsLogin, sendCode and toastShown are the
 * shared steps. Each job seeds any accounts it needs before launch() and then starts from the SMS
 * page. Success is checked through the HttpHelper and LoginBusiness login state, the accounts
 * table and the home label, and refusals are read from the latest Robolectric toast.
 */
package com.belderix.bta.aep.oa.page.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.aep.oa.page.OALoginActivity;
import com.belderix.bta.page.home.cooking.MainAty;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the home screen when signed out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountJobsBase {
    static final String PHONE = "13800000001";

    /** The home screen's "go login": one-key login finds no carrier network, so the SMS login opens. */
    static OALoginByCodeAty smsLogin(MainAty home) {
        // Every job starts on this SMS page; the password, reset and WeChat routes are all reached
        // from it.
        tap(home, com.belderix.bta.R.id.tv_home_login);
        return next(home);
    }

    /**
     * Types the number, taps get-code and returns only once LocalCloud holds a code for it, so the
     * caller can read the code at once. A refused send would leave it waiting, which is why the
     * unregistered-phone job does these steps by hand.
     */
    static void sendCode(android.app.Activity screen, String phone) {
        type(screen, R.id.login_id, phone);
        tap(screen, R.id.tv_get_verify);
        await(() -> LocalCloud.get().smsCode(phone) != null);
    }

    /**
     * Only the latest toast counts, so an earlier toast with the same text no longer matches once
     * another toast has shown; a null latest toast gives false.
     */
    static boolean toastShown(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutOneKeyLoginANewUserSignsInBySmsCode() {
        MainAty home = launch();
        // While signed out, the home label shows the go-login string.
        assertEquals(home.getString(com.belderix.bta.R.string.cooking_login_go), text(home, com.belderix.bta.R.id.tv_home_login));
        OALoginByCodeAty login = smsLogin(home);
        sendCode(login, PHONE);
        type(login, R.id.et_verify_code, LocalCloud.get().smsCode(PHONE));
        // The terms must be agreed before btn_next signs in.
        tap(login, R.id.iv_agree);
        tap(login, R.id.btn_next);
        MainAty shown = next(login);
        assertTrue(login.isFinishing());
        assertTrue(HttpHelper.INSTANCE.isLogin() && LoginBusiness.isLogin());
        // The label changes after sign-in without a fixed delay, so the job waits until it
        // contains the phone number.
        await(() -> text(home, com.belderix.bta.R.id.tv_home_login).contains(PHONE));
        // Signing in by code with a new number creates exactly one account row.
        assertEquals(1, LocalCloud.get().rows("accounts").size());
        assertNull("the code is used up", LocalCloud.get().smsCode(PHONE));
    }

    // nothing is sent before the terms are agreed; a wrong code is refused with the server's message
    @Test
    public void smsLoginNeedsTheTermsAndTheRightCode() {
        OALoginByCodeAty login = smsLogin(launch());
        sendCode(login, PHONE);
        String code = LocalCloud.get().smsCode(PHONE);
        // Picks a code that cannot match: a real code of 000000 gives 111111, and any other code
        // gives 000000.
        type(login, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        tap(login, R.id.btn_next);
        // This is checked without waiting, so the terms message must show on the tap itself.
        assertTrue(toastShown(login.getString(R.string.agree_sp_msg)));
        tap(login, R.id.iv_agree);
        tap(login, R.id.btn_next);
        await(() -> toastShown("verification code is wrong"));
        // The wrong code keeps the page open, leaves the app signed out and creates no account.
        assertFalse(login.isFinishing());
        assertFalse(HttpHelper.INSTANCE.isLogin());
        assertTrue(LocalCloud.get().rows("accounts").isEmpty());
    }

    // a mainland number of the 166 range gets its code and signs in
    @Test
    public void aNumberOfThe166RangeSignsInBySmsCode() {
        OALoginByCodeAty login = smsLogin(launch());
        sendCode(login, "16612345678");
        type(login, R.id.et_verify_code, LocalCloud.get().smsCode("16612345678"));
        tap(login, R.id.iv_agree);
        tap(login, R.id.btn_next);
        next(login);
        assertTrue(login.isFinishing() && HttpHelper.INSTANCE.isLogin());
    }

    // the password starts hidden and the eye shows it; a wrong password gets the app's own message; the right one signs in
    @Test
    public void passwordLoginRefusesAWrongPasswordThenSignsIn() {
        LocalCloud.get().addAccount(PHONE, "secret123");
        MainAty home = launch();
        OALoginByCodeAty byCode = smsLogin(home);
        tap(byCode, R.id.tv_login_by_pwd);
        // The password page is opened from the SMS page's password link.
        OALoginActivity login = next(byCode);
        EditText password = login.findViewById(R.id.password);
        assertTrue("the password starts hidden", password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(login, R.id.open_eye);
        assertFalse("one tap on the eye shows it", password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(login, R.id.login_id, PHONE);
        type(login, R.id.password, "wrong123");
        tap(login, R.id.iv_agree);
        tap(login, R.id.next);
        // The refusal text comes from the app's own resources rather than the server's reply.
        await(() -> toastShown(login.getString(R.string.account_login_date_failed)));
        assertFalse(HttpHelper.INSTANCE.isLogin());
        // The same page is reused: only the password is typed again, and the terms stay agreed
        // from the earlier tap.
        type(login, R.id.password, "secret123");
        tap(login, R.id.next);
        next(login);
        assertTrue(login.isFinishing());
        await(() -> text(home, com.belderix.bta.R.id.tv_home_login).contains(PHONE));
    }

    // the mail switch takes an e-mail address, whatever its length, and signs in with its password
    @Test
    public void passwordLoginByMailSignsIn() {
        LocalCloud.get().addAccount("ann@example.com", "secret123");
        MainAty home = launch();
        OALoginByCodeAty byCode = smsLogin(home);
        tap(byCode, R.id.tv_login_by_pwd);
        OALoginActivity login = next(byCode);
        // tv_login_type switches the id field over to mail.
        tap(login, R.id.tv_login_type);
        type(login, R.id.login_id, "ann@example.com");
        type(login, R.id.password, "secret123");
        // The check comes before the terms are agreed, so the button's enabling rests only on the
        // id and password fields.
        assertTrue(login.findViewById(R.id.next).isEnabled());
        tap(login, R.id.iv_agree);
        tap(login, R.id.next);
        next(login);
        assertTrue(login.isFinishing() && HttpHelper.INSTANCE.isLogin());
    }

    // WeChat is not installed on this phone: the user is told, nobody is signed in
    @Test
    public void weChatLoginWithoutTheWeChatAppSaysSo() {
        OALoginByCodeAty login = smsLogin(launch());
        tap(login, R.id.iv_agree);
        tap(login, R.id.ivOtherLoginWechart);
        // Waits for the app's exact not-installed toast text.
        await(() -> toastShown("未安装微信，请安装后再尝试"));
        assertFalse(HttpHelper.INSTANCE.isLogin());
        assertTrue(LocalCloud.get().rows("accounts").isEmpty());
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCodeAndSignsIn() {
        // The account must exist first, or the reset page refuses to send a code.
        LocalCloud.get().addAccount(PHONE, "old12345");
        OALoginByCodeAty byCode = smsLogin(launch());
        tap(byCode, R.id.tv_login_by_pwd);
        OALoginActivity login = next(byCode);
        tap(login, R.id.reset_password);
        OAForgotPwdAty forgot = next(login);
        sendCode(forgot, PHONE);
        type(forgot, R.id.et_verify_code, LocalCloud.get().smsCode(PHONE));
        tap(forgot, R.id.btn_next);
        OAResetPwdAty reset = next(forgot);
        // On the reset page, the new password goes into the field with the id login_id.
        type(reset, R.id.login_id, "new12345");
        tap(reset, R.id.iv_agree);
        tap(reset, R.id.btn_login);
        await(reset::isFinishing);
        // Row 0 is the only account, the one seeded above.
        assertEquals("new12345", LocalCloud.get().rows("accounts").get(0).getString("password"));
        // The reset also signs the user in and closes the login page behind it.
        assertTrue(HttpHelper.INSTANCE.isLogin() && login.isFinishing());
    }

    // the phone is turned on the code page after the code was taken; the reset page is not opened again
    @Test
    public void turningTheCodePageDoesNotOpenTheResetPageAgain() {
        LocalCloud.get().addAccount(PHONE, "old12345");
        OALoginByCodeAty byCode = smsLogin(launch());
        tap(byCode, R.id.tv_login_by_pwd);
        OALoginActivity login = next(byCode);
        tap(login, R.id.reset_password);
        // Built with an ActivityController instead of next, so the same page can be recreated
        // later as a rotation would.
        ActivityController<OAForgotPwdAty> forgot = Robolectric.buildActivity(OAForgotPwdAty.class,
                shadowOf(login).getNextStartedActivity()).setup();
        sendCode(forgot.get(), PHONE);
        type(forgot.get(), R.id.et_verify_code, LocalCloud.get().smsCode(PHONE));
        tap(forgot.get(), R.id.btn_next);
        assertTrue(next(forgot.get()) instanceof OAResetPwdAty);
        // Recreating replays the page's lifecycle, and idling the main looper runs whatever it
        // posts, so a second start of the reset page would show up below.
        forgot.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(startedScreens(forgot.get()).isEmpty());
    }

    // a phone without an account gets no code
    @Test
    public void resettingTheCodeOfAnUnknownPhoneSaysItIsNotRegistered() {
        OALoginByCodeAty byCode = smsLogin(launch());
        tap(byCode, R.id.tv_login_by_pwd);
        OALoginActivity login = next(byCode);
        tap(login, R.id.reset_password);
        OAForgotPwdAty forgot = next(login);
        type(forgot, R.id.login_id, PHONE);
        tap(forgot, R.id.tv_get_verify);
        await(() -> toastShown("this phone number is not registered"));
        assertNull(LocalCloud.get().smsCode(PHONE));
        // The get-code label is unchanged, so no countdown started.
        assertEquals(forgot.getString(com.belderix.bta.R.string.account_get_code), text(forgot, R.id.tv_get_verify));
    }
}
