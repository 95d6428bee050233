/*
 * One test of signing a cooking machine in by QR code. LocalCloud issues a login ticket for a
 * machine, the scanner is reached from the home screen, and show renders the ticket as a QR bitmap
 * and hands it to the ZBarView decoder in place of a camera frame. The permit screen that follows
 * is confirmed, and the stored ticket row is checked for an authorised status and a token.
 */
package com.belderix.bta.page.home.cooking.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.AccountJobsBase;
import com.belderix.bta.R;
import com.belderix.bta.page.home.cooking.MainAty;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone authorises a cooking machine's login by scanning the code the machine shows. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginJobsTest extends AccountJobsBase {

    /** The scanner opened from the home screen's "add device" page. */
    static QrAty scanner() {
        signIn("13800000001", "secret123");
        MainAty home = launch();
        // The camera permission is granted up front so the scanner opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(home, R.id.iv_add_device);
        android.app.Activity support = next(home);
        tap(support, R.id.iv_scan);
        return next(support);
    }

    static void show(QrAty scanner, String text) throws Exception {
        // Encodes the text as a 200 by 200 module matrix, one matrix cell per bitmap pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            // Set cells become opaque black and the rest opaque white, the contrast the decoder
            // needs.
            for (int y = 0; y < 200; y++) code.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ((ZBarView) scanner.findViewById(R.id.zbarview)).decodeQRCode(code);
    }

    @Test
    public void scanningAMachinesCodeAuthorisesItsLogin() throws Exception {
        // The ticket is the text the machine would show; its row in "tickets" is read back after
        // the permit.
        String ticket = LocalCloud.get().createLoginTicket("oven-7");
        QrAty scanner = scanner();
        show(scanner, ticket);
        QrLoginAty permit = next(scanner);
        // The scanner closes once it has handed the decoded ticket on to the permit screen.
        assertTrue(scanner.isFinishing());
        tap(permit, R.id.btn_login_permit);
        await(permit::isFinishing);
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());
        JSONObject t = LocalCloud.get().rows("tickets").get(0);
        // Status 1 with a non-empty token is how the backend marks the ticket as authorised.
        assertEquals(1, t.getIntValue("status"));
        assertFalse(t.getString("token").isEmpty());
    }
}
