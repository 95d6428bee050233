/*
 * Tests the log catcher screen with mounted external storage and a fresh log root for each test.
 * With a log written today, a report zips the logs under the chosen name, shows the archive path
 * and reveals the send row. A recipient saved in the dialog shows on the tip, survives reopening
 * the screen, and receives the zip through the system share chooser. Without logs, the report
 * shows the not-found message, keeps the send row hidden and offers the app's settings page.
 * Mailing without a mail account disables the button during the attempt, re-enables it and shows a
 * failure toast.
 */
package com.belderix.logcat.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.belderix.logcat.R;
import com.belderix.logcat.helper.MxLogFileUtil;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The log catcher zips the app's logs and sends them. */
@RunWith(RobolectricTestRunner.class)
public class LogCatcherJobsTest extends AppTestBase {

    /**
     * Runs before each test. It mounts the SD card, creates its directory and clears the cached
     * log root, so paths resolve against this test's storage.
     */
    @Before
    public void phoneHasAnSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        MxLogFileUtil.SYSTEM_FILE_ROOT_PATH = null; // the log root is kept per process; each test has its own storage
    }

    /**
     * Returns only after the default-mail tip has text, so assertions on it never read an empty
     * view.
     */
    static MxLogCatcherAty open() {
        MxLogCatcherAty page = Robolectric.buildActivity(MxLogCatcherAty.class).setup().get();
        await(() -> ((TextView) page.findViewById(R.id.tv_default_mail_tip)).getText().length() > 0);
        return page;
    }

    static String text(MxLogCatcherAty page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a report button, then names the archive (an empty name keeps the default). */
    static void report(MxLogCatcherAty page, int button, String name) {
        // Tapping a report button opens a dialog whose view is the name field. That dialog is then
        // the latest one.
        page.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the result text and the send row are updated
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysLogIsZippedAndSharedToTheChosenRecipient() throws Exception {
        MxLogFileUtil.writeTofile(org.robolectric.RuntimeEnvironment.getApplication(), "lamp 1 answered", "");
        MxLogCatcherAty page = open();
        report(page, R.id.btn_report_log, "mylog");
        // With the name mylog, the archive is today's log path followed by mylog.zip.
        String zip = MxLogFileUtil.getTodayLogFilePath(page) + "mylog.zip";
        // The exact success message: the archive path followed by a newline.
        assertEquals("压缩成功，log压缩包路径：" + zip + "\n", text(page, R.id.tv_report_log));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_send_log).getVisibility());
        try (ZipFile archive = new ZipFile(zip)) {
            // The archive holds at least one entry ending in _run.log, from the line written
            // above.
            assertTrue(archive.stream().anyMatch(e -> e.getName().endsWith("_run.log")));
        }

        page.findViewById(R.id.tv_modify_default_mail_tip).performClick();
        AlertDialog recipient = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The recipient dialog's view is a LinearLayout: child 0 is the name field and child 1 the
        // address.
        LinearLayout fields = (LinearLayout) shadowOf(recipient).getView();
        ((EditText) fields.getChildAt(0)).setText("Ann");
        ((EditText) fields.getChildAt(1)).setText("ann@mail.example");
        recipient.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // default_mail is formatted with the name and the address joined by a full-width colon.
        assertEquals(page.getString(R.string.default_mail, "Ann：ann@mail.example"), text(page, R.id.tv_default_mail_tip));

        page.findViewById(R.id.btn_send_system_tool).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The chooser wraps the actual SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The attachment is the file Uri of the zip made above.
        assertEquals(Uri.fromFile(new File(zip)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("ann@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the recipient is kept for the next time
        assertEquals(page.getString(R.string.default_mail, "Ann：ann@mail.example"), text(open(), R.id.tv_default_mail_tip));
    }

    @Test
    public void withoutLogsTheAppSettingsAreOffered() {
        MxLogCatcherAty page = open();
        // No log was written, so the ANR report with an empty name finds nothing to pack.
        report(page, R.id.btn_report_log_anr, "");
        // Uses startsWith because text may follow the formatted not-found message.
        assertTrue(text(page, R.id.tv_report_log).startsWith(page.getString(R.string.log_file_no_exist, MxLogFileUtil.getAppName(page))));
        assertEquals(View.GONE, page.findViewById(R.id.ll_send_log).getVisibility());
        page.findViewById(R.id.tv_modify_settings).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is this app's own details page, addressed by its package: URI.
        assertEquals("package:" + page.getPackageName(), settings.getDataString());
    }

    @Test
    public void mailWithoutAMailAccountReportsTheFailure() {
        MxLogFileUtil.writeTofile(org.robolectric.RuntimeEnvironment.getApplication(), "lamp 1 answered", "");
        MxLogCatcherAty page = open();
        report(page, R.id.btn_report_log_all, "");
        page.findViewById(R.id.btn_send_default_mail).performClick();
        // The button is disabled straight after the tap, while the send is under way.
        assertTrue(!page.findViewById(R.id.btn_send_default_mail).isEnabled());
        await(() -> page.findViewById(R.id.btn_send_default_mail).isEnabled());
        // The toast gives this exact failure message once the button is enabled again.
        assertEquals("邮件发送失败，您的收件地址可能有误", ShadowToast.getTextOfLatestToast());
    }
}
