/*
 * Drives phone registration through the app's own screens against the in-process LocalCloud.
 * registerPage reaches the register screen through the password-reset page. One job walks phone
 * number, SMS code and password through to a signed-in account. The other checks that a number
 * already registered gets a toast and no code. The stored account row and both login flags are the
 * proof that a registration succeeded.
 */
package com.belderix.bta.aep.oa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.aep.widget.VerificationCodeEditText;
import com.belderix.bta.page.home.cooking.MainAty;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering a phone number (reached from the password-reset page's "register"). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends AccountJobsBase {
    static final String PHONE = "13800000009";

    /**
     * Routes the reset page's URL from the launched home screen, then taps its register link; each
     * next call takes the screen that the previous one started.
     */
    static OARegisterActivity registerPage() {
        MainAty home = launch();
        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/oa/resetPassword");
        OAResetPasswordActivity reset = next(home);
        tap(reset, R.id.tv_register);
        return next(reset);
    }

    @Test
    public void aNewPhoneIsRegisteredWithItsCodeAndPasswordAndSignedIn() {
        OARegisterActivity register = registerPage();
        type(register, R.id.mobile_input_box, PHONE);
        tap(register, R.id.next);
        OASetCodeActivity code = next(register);
        ((VerificationCodeEditText) code.findViewById(R.id.verifi_edit)).setText(LocalCloud.get().smsCode(PHONE));
        OARegisterFillPasswordActivity password = next(code);
        type(password, R.id.password_input_box, "first123");
        tap(password, R.id.next);
        // All three pages must close, because waiting on the last one alone could pass while the
        // earlier pages are still open.
        await(() -> password.isFinishing() && code.isFinishing() && register.isFinishing());
        // Row 0 is the only account, the one this job just created.
        assertEquals("first123", LocalCloud.get().rows("accounts").get(0).getString("password"));
        assertTrue(HttpHelper.INSTANCE.isLogin() && LoginBusiness.isLogin());
    }

    // a number that already has an account gets no code
    @Test
    public void aRegisteredPhoneCannotRegisterAgain() {
        LocalCloud.get().addAccount(PHONE, "old12345");
        OARegisterActivity register = registerPage();
        type(register, R.id.mobile_input_box, PHONE);
        tap(register, R.id.next);
        await(() -> "this phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, LocalCloud.get().smsCode(PHONE));
        // The page stays open and no code is recorded, so the refusal comes before any code is
        // sent.
        assertFalse(register.isFinishing());
    }
}
