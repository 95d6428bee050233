/*
 * Tests the dialogs the home shell shows after sign-in: a changed privacy policy that is accepted
 * or declined, and an optional or forced app upgrade. Each test seeds one row in the local cloud,
 * either in docs or in appVersions. It then builds the shell, waits for the showing dialog that
 * holds the expected text and taps a button by its label. Outcomes are read from the accounts
 * table's privacyRead value, the intents the shell starts, or whether it is finishing.
 */
package com.belderix.bta.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.R;

import java.util.HashMap;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the full smart-home shell asks when it opens (no route leads there; built directly). */
@RunWith(RobolectricTestRunner.class)
public class AccountNoticeJobsTest extends AccountJobsBase {
    static final String PHONE = "13800000001";

    static HomeActivity shell() {
        signIn(PHONE, "secret123");
        launch();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for the shown dialog with this text and returns its window's view. */
    static View dialogShowing(String text) {
        // The one-element array carries the found view out of the lambda, which may only read
        // effectively final locals.
        View[] found = new View[1];
        await(() -> {
            // Dismissed dialogs stay in the shadow list, so isShowing filters them out; the first
            // showing dialog that holds the text is used.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d.getWindow().getDecorView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void putRow(String table, String id, Object... kv) {
        Map<String, Object> row = new HashMap<>();
        // `kv` alternates keys and values, and each key must be a String; an odd length throws at
        // the last key.
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        LocalCloud.get().putRow(table, id, row);
    }

    @Test
    public void aChangedPrivacyPolicyIsAcceptedAgain() {
        // A privacy document with doc_id 3; agreeing to it must record 3 as the account's
        // privacyRead.
        putRow("docs", "3", "doc_type", 1, "doc_id", 3, "title", "Privacy policy", "url", "http://127.0.0.1/files/privacy-3.html");
        HomeActivity shell = shell();
        View dialog = dialogShowing(shell.getString(R.string.privacy_policy_change));
        tapText(dialog, shell.getString(R.string.agreement_agree));
        // Reads the first account row, which is the signed-in account here.
        await(() -> LocalCloud.get().rows("accounts").get(0).getIntValue("privacyRead") == 3);
    }

    // declining leaves the change unread, so it is asked again
    @Test
    public void decliningThePrivacyChangeRecordsNothing() {
        putRow("docs", "3", "doc_type", 1, "doc_id", 3, "title", "Privacy policy", "url", "http://127.0.0.1/files/privacy-3.html");
        HomeActivity shell = shell();
        View dialog = dialogShowing(shell.getString(R.string.privacy_policy_change));
        tapText(dialog, shell.getString(R.string.agreement_disagree));
        // A second shell is built; exactly one showing dialog with the change text means the first
        // one closed on declining and the change is asked again.
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && withText(d.getWindow().getDecorView(), shell.getString(R.string.privacy_policy_change)) != null).count() == 1);
        assertEquals(0, LocalCloud.get().rows("accounts").get(0).getIntValue("privacyRead"));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadHandedToTheSystem() {
        // upgrade_type 0 is the optional offer; the forced tests below use 1.
        putRow("appVersions", "2.0.0", "version", "2.0.0", "version_code", 200, "remark", "Faster start",
                "url", "http://127.0.0.1/files/bta-2.0.0.apk", "upgrade_type", 0);
        HomeActivity shell = shell();
        View dialog = dialogShowing("Faster start");
        tapText(dialog, shell.getString(R.string.component_to_upgrade));
        Intent download = shadowOf(shell).getNextStartedActivity();
        while (download != null && !Intent.ACTION_VIEW.equals(download.getAction())) download = shadowOf(shell).getNextStartedActivity();
        assertNotNull(download);
        assertEquals("http://127.0.0.1/files/bta-2.0.0.apk", download.getDataString());
    }

    // a forced upgrade offers only the upgrade or leaving the app
    @Test
    public void leavingAForcedUpgradeClosesTheApp() {
        putRow("appVersions", "3.0.0", "version", "3.0.0", "version_code", 300, "remark", "Required update",
                "url", "http://127.0.0.1/files/bta-3.0.0.apk", "upgrade_type", 1);
        HomeActivity shell = shell();
        View dialog = dialogShowing("Required update");
        tapText(dialog, shell.getString(R.string.component_exit_app));
        // Choosing to exit on the forced upgrade finishes the shell.
        assertTrue(shell.isFinishing());
    }

    // the forced upgrade's other button is the upgrade
    @Test
    public void aForcedUpgradeIsDownloadedFromItsUpgradeButton() {
        putRow("appVersions", "3.0.0", "version", "3.0.0", "version_code", 300, "remark", "Required update",
                "url", "http://127.0.0.1/files/bta-3.0.0.apk", "upgrade_type", 1);
        HomeActivity shell = shell();
        View dialog = dialogShowing("Required update");
        tapText(dialog, shell.getString(R.string.component_to_upgrade));
        Intent download = shadowOf(shell).getNextStartedActivity();
        while (download != null && !Intent.ACTION_VIEW.equals(download.getAction())) download = shadowOf(shell).getNextStartedActivity();
        assertNotNull(download);
        assertEquals("http://127.0.0.1/files/bta-3.0.0.apk", download.getDataString());
    }
}
