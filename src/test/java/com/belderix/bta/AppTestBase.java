package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import localcloud.LocalCloud;

import qk.sdk.mesh.meshsdk.service.MxMeshService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the local cloud on this machine, empty at the start of each test. */
public abstract class AppTestBase {
    @BeforeClass
    public static void startCloud() {
        LocalCloud.get().startServer(0);
    }

    @Before
    public void resetCloud() {
        LocalCloud.get().reset();
        // As Android does, binding to the app's own mesh service hands back that service's binder.
        Application app = RuntimeEnvironment.getApplication();
        Intent mesh = new Intent(app, MxMeshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MxMeshService.class),
                Robolectric.buildService(MxMeshService.class, mesh).create().get().onBind(mesh));
    }

    /** Signs in through the app's own password login (app server, then the IoT cloud), for a new account. */
    protected static void signIn(String phone, String password) {
        LocalCloud.get().addAccount(phone, password);
        MXIlopHelper.INSTANCE.login(phone, password, "86");
        await(() -> HttpHelper.INSTANCE.isLogin() && LoginBusiness.isLogin());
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
