package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import belderix.sdk.ilop.belderix_component.http.net.HttpManager;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import localcloud.LocalCloud;

import qk.sdk.mesh.meshsdk.service.MxMeshService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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
        // The app's crash handlers end the process, which would end the test run: print instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // As Android does, binding to the app's own mesh service hands back that service's binder.
        Application app = RuntimeEnvironment.getApplication();
        Intent mesh = new Intent(app, MxMeshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MxMeshService.class),
                Robolectric.buildService(MxMeshService.class, mesh).create().get().onBind(mesh));
    }

    /**
     * Each test is a new start of the app: the screens of the test before stay subscribed to the
     * one EventBus and its requests may still be answered, so both are ended here.
     */
    @After
    public void endThePreviousRun() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field retrofit = HttpManager.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Object client = retrofit.get(null);
        if (client != null) ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) client).callFactory()).dispatcher().cancelAll();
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

    /**
     * Creates and shows (as Android would) the next page `from` started, passing over system
     * screens such as permission requests; fails when there is none.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends android.app.Activity> T startedBy(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no page");
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view under root showing exactly this text, or null. */
    protected static android.view.View withText(android.view.View root, String text) {
        if (root.getVisibility() != android.view.View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
