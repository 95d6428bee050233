/*
 * Exercises H5DebugTool's dialog, which chooses between a typed debug URL and the cached main page
 * before the panel activity starts. choose() builds a bare Activity and shows the dialog with an
 * EntrePannelCallback that carries PARAMS and the cached page. It then types a debug URL, taps one
 * of the two options and returns the intent the host then started. The test checks that each
 * choice opens BelderixPanelActivity with PARAMS appended to the chosen URL.
 */
package com.belderix.bta.page.device.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.home.cooking.fragment.vm.EntrePannelCallback;

import kotlin.jvm.internal.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Before an H5 panel opens, a developer picks its cached page or a debug URL (nothing in the app shows this dialog). */
@RunWith(RobolectricTestRunner.class)
public class H5DebugJobsTest extends AppTestBase {
    /**
     * The route handed to the callback, which starts the panel activity.
     */
    static final String PANEL = "belderix://com.belderix.bta/page/device/mx_panel";
    /**
     * Appended unchanged, leading "?&" included, to whichever URL is chosen.
     */
    static final String PARAMS = "?&iotId=i1&productKey=pkLamp";

    static Intent choose(boolean debug) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A Kotlin Ref holder wraps the cached page, because the callback takes the mutable
        // holder.
        Ref.ObjectRef<String> mainPage = new Ref.ObjectRef<>();
        mainPage.element = "file:///panels/pkLamp/index.html";
        H5DebugTool.INSTANCE.show(from, new EntrePannelCallback(new Bundle(), PARAMS, from, PANEL, mainPage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_debug_url)).setText("http://192.0.2.9:8080/index.html");
        dialog.findViewById(debug ? R.id.tv_local_debug : R.id.tv_normal).performClick();
        // Either choice closes the dialog before the panel starts.
        assertEquals(false, dialog.isShowing());
        // The intent the callback started from the host activity.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void panelOpensWithTheDebugUrlOrItsCachedPage() {
        Intent debug = choose(true);
        assertEquals("com.belderix.bta.page.device.home.panel.BelderixPanelActivity", debug.getComponent().getClassName());
        assertEquals("http://192.0.2.9:8080/index.html" + PARAMS, debug.getStringExtra("panel_url"));
        // With the normal option the typed debug URL is ignored and the cached file page is used.
        assertEquals("file:///panels/pkLamp/index.html" + PARAMS, choose(false).getStringExtra("panel_url"));
    }
}
