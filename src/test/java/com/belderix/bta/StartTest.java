/*
 * Checks the first-start agreement. showAgreement builds StartActivity from the launcher intent,
 * expects it to start AgreementActivity and finish, then builds that screen. tap clicks a view
 * inside the agreement dialog, found by its fragment tag. Agreeing starts home and is remembered,
 * so the next start goes straight home; refusing starts nothing, and the next start asks again.
 */
package com.belderix.bta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.belderix.bta.page.home.AgreementActivity;
import com.belderix.bta.page.home.cooking.MainAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher asks for the agreement on the first start, then goes home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    static AgreementActivity showAgreement() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        // Idling the main looper lets the dialog fragment be added, which tap needs because it
        // finds the dialog by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return agreement;
    }

    static void tap(AgreementActivity agreement, int id) {
        DialogFragment dialog = (DialogFragment) agreement.getSupportFragmentManager()
                .findFragmentByTag("ServiceProtocolDialog");
        // requireView throws when the dialog has no view yet, so this must run after
        // showAgreement's idle.
        dialog.requireView().findViewById(id).performClick();
    }

    @Test
    public void agreeingOpensHomeAndTheNextStartSkipsTheAgreement() {
        AgreementActivity agreement = showAgreement();
        tap(agreement, R.id.tv_start_agreement);
        Intent home = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainAty.class.getName(), home.getComponent().getClassName());
        assertTrue(agreement.isFinishing());

        // A new StartActivity in the same test reads the answer the first start stored.
        StartActivity again = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        assertEquals(MainAty.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingClosesTheAgreementAndTheNextStartAsksAgain() {
        AgreementActivity agreement = showAgreement();
        tap(agreement, R.id.tv_start_exit);
        assertTrue(agreement.isFinishing());
        // Refusing starts no screen at all, not even home.
        assertEquals(null, shadowOf(agreement).getNextStartedActivity());
        showAgreement();
    }
}
