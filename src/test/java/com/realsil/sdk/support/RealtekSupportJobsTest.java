package com.realsil.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.realsil.sdk.support.ui.LocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T5: the Realtek support screen of the phone's Bluetooth facts (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class RealtekSupportJobsTest extends AppTestBase {

    @Test // T5
    public void deviceInfoPageTablesThePhonesBluetoothFacts() {
        LocalActivity page = Robolectric.buildActivity(LocalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).setAction("rtk.action.local.DEVICE_INFO")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html, html.contains("<tr><td>Bluetooth Low Energy supported</td><td></td><td>"));
        assertTrue(html, html.contains("<tr><td>Android Version</td>"));
        TextView title = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.toolbar_actionbar)).getChildAt(0);
        assertEquals(page.getString(R.string.rtk_title_device_info), title.getText().toString());
    }
}
