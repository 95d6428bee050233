package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import belderix.sdk.ilop.belderix_component.http.net.HttpManager;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.LoginListener;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.page.home.cooking.fragment.MainFragment;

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
    /** Waits end on the app's state; this is only a guard against a hang, far beyond a busy machine's slowness. */
    static final long HANG_MS = 5 * 60_000;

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
    public void endThePreviousRun() throws ReflectiveOperationException, InterruptedException {
        // The requests under way end first, while the cloud still knows this run's account: one cut
        // off fails, and what the app does on that failure (another request) would reach the next
        // test's cloud, which answers a token it doesn't know with a logout.
        okhttp3.Dispatcher requests = requestsEnded();
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // so is the credential manager, which would still tell the pages before of a refused token
        java.lang.reflect.Field credentials = IoTCredentialManageImpl.class.getDeclaredField("instance");
        credentials.setAccessible(true);
        credentials.set(null, null);
        if (requests != null) requests.cancelAll();
    }

    /** Runs the main looper until the app's server requests have ended; their dispatcher, or null before the first. */
    protected static okhttp3.Dispatcher requestsEnded() throws ReflectiveOperationException, InterruptedException {
        java.lang.reflect.Field retrofit = HttpManager.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Object client = retrofit.get(null);
        okhttp3.Dispatcher requests = client == null ? null : ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) client).callFactory()).dispatcher();
        long end = System.currentTimeMillis() + HANG_MS;
        for (int quiet = 0; requests != null && quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requests.runningCallsCount() + requests.queuedCallsCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
        return requests;
    }

    /**
     * Signs in through the app's own password login (app server, then the IoT cloud), for a new
     * account, and waits for the login's end (the mesh download after it), as the login page does.
     */
    protected static void signIn(String phone, String password) {
        LocalCloud.get().addAccount(phone, password);
        boolean[] ended = {false};
        MXIlopHelper.INSTANCE.setLoginListener(new LoginListener() {
            @Override
            public void onSuccess() {
                ended[0] = true;
            }

            @Override
            public void onFailed() {
                ended[0] = true;
            }
        });
        MXIlopHelper.INSTANCE.login(phone, password, "86");
        await(() -> ended[0] && HttpHelper.INSTANCE.isLogin() && LoginBusiness.isLogin());
        MXIlopHelper.INSTANCE.clearListener();
    }

    /**
     * Waits until the signed-in home screen has ended its start: the mesh network imported and the
     * refresh after the import done (it shows the home tab again, undoing an earlier tab switch).
     */
    protected static MainAty started(MainAty home) {
        await(() -> MXIlopHelper.INSTANCE.getHasImport() && home.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof MainFragment && loginRefresh((MainFragment) f)));
        return home;
    }

    private static boolean loginRefresh(MainFragment main) {
        try {
            java.lang.reflect.Field refresh = MainFragment.class.getDeclaredField("isLoginRefresh");
            refresh.setAccessible(true);
            return refresh.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        long end = System.currentTimeMillis() + HANG_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + HANG_MS / 60_000 + " min");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
