package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import localcloud.LocalCloud;

import org.junit.Before;
import org.junit.BeforeClass;

/** Runs the app against the local cloud on this machine, empty at the start of each test. */
public abstract class AppTestBase {
    @BeforeClass
    public static void startCloud() {
        LocalCloud.get().startServer(0);
    }

    @Before
    public void resetCloud() {
        LocalCloud.get().reset();
    }

    /** The intent a launcher sends when the user taps the app's icon. */
    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
