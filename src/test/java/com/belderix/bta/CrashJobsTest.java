/*
 * Crashes three worker threads in turn, each with CrashHandler as its uncaught-exception handler.
 * After each thread ends, the test reads the app's log file and the list filled by the default
 * handler that was set earlier, and matches both against that crash's message.
 */
package com.belderix.bta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash is written to the app's log, then handed to the handler installed before. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest extends AppTestBase {

    static void crashOnAWorkerThread(String message) {
        throw new IllegalStateException(message);
    }

    @Test
    public void uncaughtExceptionsAreWrittenToTheAppLogAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is set before CrashHandler is built, so it is the one crashes are handed
        // to; it records each exception instead of ending the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashHandler crashHandler = new CrashHandler(app); // as ILOPApplication.onCreate installs it
        for (int i = 1; i <= 3; i++) {
            String message = "lamp list broke " + i;
            // The throw happens in a named method, so the log's stack trace can be checked for
            // that frame.
            Thread worker = new Thread(() -> crashOnAWorkerThread(message), "worker");
            worker.setUncaughtExceptionHandler(crashHandler);
            worker.start();
            worker.join(); // the handler has ended: the process may end now
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "ilop1.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("java.lang.IllegalStateException: " + message));
            assertTrue(log, log.contains("CrashJobsTest.crashOnAWorkerThread"));
            // Indexing by i - 1 checks that each crash is handed on once and in order, not only
            // the latest one.
            assertEquals(message, handedOn.get(i - 1).getMessage());
        }
    }
}
