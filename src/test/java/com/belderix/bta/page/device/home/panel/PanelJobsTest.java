/*
 * Robolectric tests of the device's H5 panel, which lives in a WebView. They check the URL loaded
 * when a device is opened from the home screen, and the bridge calls that `js` sends. Answers are
 * read back through `lastScript`, and the tests also check what those calls change in the local
 * cloud or on the home screen.
 */
package com.belderix.bta.page.device.home.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.cooking.MainAty;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's H5 panel: opening it from the home screen and what the page does through the bridges. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest extends DeviceJobsBase {

    /**
     * Reads the last URL passed to the WebView, as recorded by its Robolectric shadow.
     */
    static String loadedUrl(Activity panel) {
        return shadowOf((WebView) panel.findViewById(R.id.panel_webview)).getLastLoadedUrl();
    }

    @Test
    public void tappingADeviceOpensItsDownloadedPanel() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, map("PowerSwitch", 1));
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        Activity panel = openPanel(main, "Desk lamp");
        String url = loadedUrl(panel);
        // The panel loads from a local file path built from the product key and panel version,
        // with iotId and productKey in the query; the URL is the assertion message, so a failure
        // shows it.
        assertTrue(url, url.startsWith("file:///") && url.contains("/h5/pkLamp/1.0.0/panel/index.html?&iotId=" + iotId + "&productKey=pkLamp"));
    }

    // the cloud offering a new panel version makes the app download and open it
    @Test
    public void aNewPanelVersionReplacesTheInstalledOne() {
        addDevice("pkLamp", "Desk lamp", null, map("PowerSwitch", 1));
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        // The panel installed first is version 1.0.0.
        assertTrue(loadedUrl(openPanel(main, "Desk lamp")).contains("/h5/pkLamp/1.0.0/"));

        // Re-adds the product with panel version 1.1.0 and a download URL for a stored zip.
        LocalCloud.get().addProduct("pkLamp", null, map("panelVersion", "1.1.0", "panelUrl", LocalCloud.get().putFile("pkLamp-2.zip", panelZip())));
        // Reopening the panel loads the 1.1.0 files.
        assertTrue(loadedUrl(openPanel(main, "Desk lamp")).contains("/h5/pkLamp/1.1.0/panel/index.html"));
    }

    @Test
    public void panelReadsAndSetsTheDevicesProperties() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, map("PowerSwitch", 1));
        signIn(PHONE, PASSWORD);
        Activity panel = openPanel(home(), "Desk lamp");

        js(panel, "device.getPropertiesFull", null);
        await(() -> lastScript(panel) != null);
        // The answer carries the seeded PowerSwitch value of 1.
        assertTrue(lastScript(panel), lastScript(panel).contains("\"PowerSwitch\":{\"value\":1"));

        js(panel, "device.setProperties", "{\"data\":{\"PowerSwitch\":0}}");
        await(() -> lastScript(panel).contains("\"success\":true"));
        // After the bridge reports success, the cloud holds PowerSwitch 0.
        assertEquals(0, property(iotId, "PowerSwitch"));
    }

    // reports of the device reach the subscribed page; the page can close the panel
    @Test
    public void panelHearsTheDevicesReportsAndClosesItself() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, map("PowerSwitch", 1));
        signIn(PHONE, PASSWORD);
        Activity panel = openPanel(home(), "Desk lamp");

        // `messageControl` 1 subscribes the page, so the Brightness report that follows is pushed
        // to it.
        js(panel, "device.registThing", "{\"messageControl\":1}");
        LocalCloud.get().reportProperties(iotId, map("Brightness", 40));
        await(() -> lastScript(panel) != null && lastScript(panel).contains("\"Brightness\":{\"value\":40"));
        assertTrue(lastScript(panel).contains("\"type\":\"property\""));

        js(panel, "page.closeWebView", null);
        // No wait here: the close bridge finishes the activity within the call.
        assertTrue(panel.isFinishing());
    }

    // the page removes the device through the cloud API bridge; the panel closes and the home list empties
    @Test
    public void panelUnbindsTheDeviceThroughTheCloudApi() {
        String iotId = addDevice("pkLamp", "Desk lamp", null, null);
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        Activity panel = openPanel(main, "Desk lamp");
        // The page calls the unbind path with iotAuth and the device id in `data`.
        js(panel, "request.fetch", "{\"url\":\"/uc/unbindAccountAndDev\",\"version\":\"1.0.2\",\"authType\":\"iotAuth\","
                + "\"data\":{\"iotId\":\"" + iotId + "\"}}");
        await(panel::isFinishing);
        assertTrue(LocalCloud.get().rows("bindings").isEmpty());
        // The home screen's empty-group view appears once the account has no devices; its id comes
        // from the app module's R.
        await(() -> main.findViewById(com.belderix.bta.R.id.group_empty).getVisibility() == android.view.View.VISIBLE);
    }

    // a cloud API answer whose data is a list reaches the page
    @Test
    public void panelGetsAListAnswerFromTheCloudApi() {
        addDevice("pkLamp", "Desk lamp", null, null);
        signIn(PHONE, PASSWORD);
        Activity panel = openPanel(home(), "Desk lamp");
        js(panel, "request.fetch", "{\"url\":\"/living/awss/enrollee/category/root/list\",\"version\":\"1.0.2\",\"authType\":\"iotAuth\",\"data\":{}}");
        // A list-shaped answer reaches the page, seen through one category entry.
        await(() -> lastScript(panel) != null && lastScript(panel).contains("\"categoryKey\":\"Light\""));
    }
}
