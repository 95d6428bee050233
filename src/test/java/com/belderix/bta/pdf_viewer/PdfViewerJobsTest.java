/*
 * Walks from sign-in to the PDF viewer with Robolectric. The test signs in and seeds the local
 * cloud with a stored PDF, a product whose productPdfUrl points at it, and a device of that
 * product bound to a new home of the account. It then starts the launcher and the home page,
 * routes to the FAQ page and taps its first product row. Last, it checks that the viewer's WebView
 * loads the pdf.js viewer page for that file and that the viewer's WebViewClient serves that page
 * as HTML. The static helpers start activities from intents, wait for the next explicit page, read
 * response bodies and build GET requests.
 */
package com.belderix.bta.pdf_viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.AppTestBase;
import com.belderix.bta.StartActivity;
import com.belderix.bta.component.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A product's PDF manual opens in the viewer, from the help page. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerJobsTest extends AppTestBase {

    /**
     * Builds the activity named by the intent's component by reflection and runs it through setup.
     * An intent without a component gives a NullPointerException here, and a class that is not an
     * Activity fails in asSubclass.
     */
    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Waits until the activity has started an explicit activity, then takes it off the queue so a
     * later call sees the one after it.
     */
    static Intent nextPage(Activity activity) {
        await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // An implicit intent at the head of the queue is dropped; otherwise peek would keep
            // returning it and the wait could never succeed.
            if (next != null && next.getComponent() == null) shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buf = new byte[4096];
            // read gives -1 at end of stream, which ends the loop. With a non-empty buffer it does
            // not return 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Builds a minimal main-frame GET request for the URL with no headers, so
     * shouldInterceptRequest can be called directly.
     */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void productManualOpensInTheViewer() throws Exception {
        signIn("13800000001", "pw123456");
        LocalCloud lc = LocalCloud.get();
        // putFile returns the stored file's URL. Its authority later fixes the host and port of
        // the viewer page.
        String manual = lc.putFile("docs/lamp-manual.pdf", "%PDF-1.4 lamp".getBytes(StandardCharsets.US_ASCII));
        lc.addProduct("pkLamp", "Lamp", Collections.singletonMap("productPdfUrl", manual));
        String account = lc.accountId("13800000001");
        // Binds a lamp of product pkLamp to the account's new home "Home".
        lc.bindDevice(account, lc.addDevice("pkLamp", "lamp1", null), lc.addHome(account, "Home"));
        StartActivity launcher = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        // The launcher's first started activity is taken as the home page.
        Activity home = start(shadowOf(launcher).getNextStartedActivity());

        Router.getInstance().toUrl(home, "https://com.belderix.bta/page/me/faq");
        Activity faq = start(nextPage(home));
        RecyclerView products = faq.findViewById(R.id.recycler_view);
        // Waits until the product list has at least one row before tapping, since an empty list
        // has no child 0.
        await(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        PdfViewerAty viewer = (PdfViewerAty) start(nextPage(faq));

        WebView web = viewer.findViewById(R.id.wv_pdf_viewer);
        // the viewer page at the document's host and port; its requests are answered from the app's assets
        String page = "http://" + Uri.parse(manual).getAuthority() + "/pdfjs/viewer.html?file=" + URLEncoder.encode(manual, "UTF-8");
        await(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // Robolectric's WebView only records loaded URLs, so the request is passed straight to the
        // viewer's client to get what it would serve.
        WebResourceResponse served = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(page));
        assertEquals("text/html", served.getMimeType());
        // Checks only that the quoted word "file" occurs in the served body.
        assertTrue(body(served).contains("\"file\""));
    }
}
