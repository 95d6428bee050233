/*
 * Opens the Realtek support screens directly with action intents and checks what they show. The
 * device info page writes an HTML table of Bluetooth and Android facts into a WebView and titles
 * the toolbar. With Bluetooth unsupported, the scanner row reads NO in a colored font. In
 * developer options, Debug turns on and off; turning it off clears RtkCore.DEBUG and disables the
 * log-level preference. With the DevAssistant package installed, Dump HCI can be turned back on
 * after the user turned it off and reopened the page. row finds a preference row by its title, and
 * dumpHci reads the switch behind that row.
 */
package com.realsil.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.support.settings.RtkSettings;
import com.realsil.sdk.support.settings.SettingsActivity;
import com.realsil.sdk.support.ui.LocalActivity;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The Realtek support screens (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class RealtekSupportJobsTest extends AppTestBase {

    @Test
    public void deviceInfoPageTablesThePhonesBluetoothFacts() {
        // The action string picks which page LocalActivity shows; here it is device info.
        LocalActivity page = Robolectric.buildActivity(LocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).setAction("rtk.action.local.DEVICE_INFO")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page is handed to the WebView as data, not a URL, so the shadow's last loaded data
        // holds the HTML.
        String html = shadowOf(web).getLastLoadData().data;
        // Checks only the start of the row: a label, an empty second cell, then the third cell's
        // opening tag.
        assertTrue(html, html.contains("<tr><td>Bluetooth Low Energy supported</td><td></td><td>"));
        assertTrue(html, html.contains("<tr><td>Android Version</td>"));
        // The toolbar's child 0 is taken as its title view.
        TextView title = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.toolbar_actionbar)).getChildAt(0);
        assertEquals(page.getString(R.string.rtk_title_device_info), title.getText().toString());
    }

    // a phone without Bluetooth: the page shows, its Bluetooth rows read NO
    @Test
    public void deviceInfoPageOnAPhoneWithoutBluetooth() {
        // Robolectric's Bluetooth adapter now reports no Bluetooth support for this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        LocalActivity page = Robolectric.buildActivity(LocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).setAction("rtk.action.local.DEVICE_INFO")).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(html, html.contains("<tr><td>Lollipop scanner API supported</td><td></td><td><font color=\"#E65100\">NO</font>"));
    }

    // developer options, with the support settings the app's start sets up
    @Test
    public void developerOptionsSwitchDebugLoggingAndItsLevel() {
        // This action opens SettingsActivity on developer options.
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).setAction("rtk.action.settings.DEVELOPER_OPTIONS")).setup().get();
        PreferenceFragmentCompat options = (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        View debug = row(page.getWindow().getDecorView(), "Debug");
        // Each click on the row flips the switch; two clicks leave debug off.
        debug.performClick(); // on
        assertTrue(RtkSettings.getInstance().isDebugEnabled());
        debug.performClick(); // off
        assertFalse(RtkSettings.getInstance().isDebugEnabled());
        // Turning debug off clears the core's debug flag as well as the setting.
        assertFalse(RtkCore.DEBUG);
        // The log-level preference is disabled once debug is off.
        assertFalse(options.findPreference("rtk_debug_log_level").isEnabled());
    }

    // developer options with the DevAssistant app installed: Dump HCI turned off can be turned on again
    @Test
    public void developerOptionsDumpHciTurnsOnAgainAfterTheUserTurnedItOff() {
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.realsil.devassistant";
        // Registers a package with this name so the page finds the assistant installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(assistant);
        Intent developerOptions = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).setAction("rtk.action.settings.DEVELOPER_OPTIONS");
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, developerOptions).setup().get();
        row(page.getWindow().getDecorView(), "Dump HCI").performClick(); // on
        assertTrue(dumpHci(page).isChecked());
        row(page.getWindow().getDecorView(), "Dump HCI").performClick(); // off
        assertFalse(dumpHci(page).isChecked());
        // A fresh activity from the same intent, as if the user came back to the page.
        page = Robolectric.buildActivity(SettingsActivity.class, developerOptions).setup().get(); // reopened
        // After reopening, a click still turns the switch on.
        row(page.getWindow().getDecorView(), "Dump HCI").performClick(); // on again
        assertTrue(dumpHci(page).isChecked());
    }

    /**
     * Looks up the switch by its key in the fragment now shown. findPreference gives null if the
     * key is absent.
     */
    private static SwitchPreference dumpHci(SettingsActivity page) {
        return ((PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.fragment_content))
                .findPreference("rtk_switch_dump_hci");
    }

    /**
     * Idles the main looper so the preference list is bound. It then finds the view holding the
     * title text and climbs to its nearest clickable ancestor, the row that toggles on click.
     */
    static View row(View root, String title) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = withText(root, title);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }
}
