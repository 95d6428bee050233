/*
 * Robolectric tests of tapping a device tile in the home shell when the product row holds a
 * firmware version and an upgrade type. With newer firmware an upgrade dialog appears; its buttons
 * lead either to the BLE OTA page or to the device details. An equal version opens the details
 * directly. `homeWithLamp` seeds the account, product, device and home, runs StartActivity, builds
 * HomeActivity and stores the device id in `iotId` for the later intent checks. `tapDevice` and
 * `upgradeHint` build on the `textView` tree search, and `nextPage` reads the intents the shell
 * starts.
 */
package com.belderix.bta.page.device.home.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opening a device whose product offers newer firmware first proposes the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class OtaPromptJobsTest extends AppTestBase {
    /**
     * Set by `homeWithLamp`; the tests compare it with the extras of the started intent.
     */
    String iotId;

    /** A signed-in owner of a lamp at 1.0.0; the product's firmware is at the given version. */
    HomeActivity homeWithLamp(String firmware, int upgradeType) {
        signIn("13800000001", "pw123456");
        LocalCloud lc = LocalCloud.get();
        String account = lc.accountId("13800000001");
        Map<String, Object> product = new HashMap<>();
        product.put("netType", "NET_OTHER");
        // Compared against the lamp's 1.0.0: "1.1.0" brings up the hint, "1.0.0" does not.
        product.put("firmwareVersion", firmware);
        // Type 0 hides the dialog's negative button and type 1 offers it as a skip, as the tests
        // below show.
        product.put("firmwareUpgradeType", upgradeType);
        lc.addProduct("pkLamp", "Lamp", product);
        iotId = lc.addDevice("pkLamp", "lamp1", java.util.Collections.singletonMap("nickName", "Desk lamp"));
        lc.bindDevice(account, iotId, lc.addHome(account, "Flat"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // Takes the intent StartActivity started off its queue without following it; the shell is
        // built directly below instead.
        shadowOf(start).getNextStartedActivity();
        HomeActivity shell = Robolectric.buildActivity(HomeActivity.class).setup().get(); // the full shell; no route leads there
        // Waits until the device list has rendered the lamp's nickname.
        await(() -> textView(shell.getWindow().getDecorView(), "Desk lamp") != null);
        return shell;
    }

    static View textView(View v, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // hidden container is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth-first and returns the first match in child order; for a view that is
        // not a ViewGroup the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void tapDevice(HomeActivity shell) {
        View v = textView(shell.getWindow().getDecorView(), "Desk lamp");
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static Intent nextPage(HomeActivity shell) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] page = new Intent[1];
        await(() -> {
            // Drains every queued intent; intents without a component are dropped and the first
            // one that has a component is returned.
            for (Intent i; (i = shadowOf(shell).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    page[0] = i;
                    return true;
                }
            }
            return false;
        });
        return page[0];
    }

    static Dialog upgradeHint(HomeActivity shell) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // If there is no dialog or it is not showing, there is no title, and the wait keeps
            // going.
            TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.mine_dialog_title_textview);
            return title != null && shell.getString(R.string.page_device_upgrade_hint).contentEquals(title.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerFirmwareIsProposedAndOpensTheUpgrade() {
        HomeActivity shell = homeWithLamp("1.1.0", 0);
        tapDevice(shell);
        Dialog hint = upgradeHint(shell);
        // With upgrade type 0 the negative button is GONE.
        assertEquals(View.GONE, hint.findViewById(R.id.mine_dialog_negative_button).getVisibility()); // no way around it
        hint.findViewById(R.id.mine_dialog_positive_button).performClick();
        Intent upgrade = nextPage(shell);
        // The OTA page must receive both the device id and the product key as extras.
        assertEquals("com.belderix.bta.page.ota.ble.activity.ble.OTABleActivity1", upgrade.getComponent().getClassName());
        assertEquals(iotId, upgrade.getStringExtra("iotId"));
        assertEquals("pkLamp", upgrade.getStringExtra("productKey"));
    }

    @Test
    public void anOptionalUpgradeCanBeSkippedToTheDevice() {
        HomeActivity shell = homeWithLamp("1.1.0", 1);
        tapDevice(shell);
        // With type 1, the negative button skips the upgrade and goes on to the details page.
        upgradeHint(shell).findViewById(R.id.mine_dialog_negative_button).performClick();
        Intent detail = nextPage(shell);
        assertNotNull(detail);
        assertEquals(iotId, detail.getStringExtra("iotId"));
        assertEquals("com.belderix.bta.page.device.home.detail.view.DeviceDetailActivity", detail.getComponent().getClassName());
    }

    // an upgrade kept its new version to report, then the app process ended: opening the device reports it
    @Test
    public void aVersionKeptBeforeARestartIsReportedWhenTheDeviceOpens() throws Exception {
        // Stores the pending version in the app's shared preferences under "ota.new.version".
        SpUtil.putString(RuntimeEnvironment.getApplication(), "ota.new.version", "1.1.0");
        // Resets the static `isSave` flag through reflection, so the preferences are used as they
        // would be in a fresh process.
        java.lang.reflect.Field isSave = SpUtil.class.getDeclaredField("isSave"); // the next process starts without it
        isSave.setAccessible(true);
        isSave.set(null, false);
        HomeActivity shell = homeWithLamp("1.1.0", 0);
        tapDevice(shell);
        // Passes once the device row's version becomes the stored "1.1.0".
        await(() -> "1.1.0".equals(LocalCloud.get().device(iotId).getString("version")));
    }

    @Test
    public void upToDateDeviceOpensDirectly() {
        HomeActivity shell = homeWithLamp("1.0.0", 0);
        tapDevice(shell);
        Intent detail = nextPage(shell);
        assertEquals(iotId, detail.getStringExtra("iotId"));
        Dialog d = ShadowDialog.getLatestDialog();
        // Passes whether there is no dialog at all or the latest dialog lacks the hint text.
        assertNull(d == null ? null : textView(d.getWindow().getDecorView(), shell.getString(R.string.page_device_upgrade_hint)));
    }
}
