package com.belderix.bta.module.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.belderix.bta.StartActivity;
import com.belderix.bta.module.MeshAddJobsBase;
import com.belderix.bta.module.device.add.cooking.DeviceSupportAty;
import com.belderix.bta.module.mesh.MeshDeviceNearActivity;
import com.belderix.bta.module.mesh.ui.MeshProvisionActivity;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.home.cooking.MainAty;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import localcloud.LocalCloud;
import localcloud.Nearby;

/** The full UI's add-device page (auto scan and manual product list); the nearby mesh scan of a guide. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest extends MeshAddJobsBase {

    /**
     * Frames come when the clock moves. Robolectric's default Choreographer moves its clock on one
     * frame for each frame asked for; the scan ripple (DeviceWaterView) asks for frames for as long
     * as its page is open (a new 4.5 s ValueAnimator each second), so the clock never stands still
     * and the looper never idles. Paused, a frame comes when the test lets 16 ms pass.
     */
    protected static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /** Waits, letting the screen draw its frames, until the condition holds. */
    protected static void frames(BooleanSupplier condition) {
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /** Taps a found device's row; the first tap of a home without a mesh key only fetches it, so the user taps again. */
    protected static void pick(ViewGroup list, int row) {
        list.getChildAt(row).performClick();
        long tap = System.currentTimeMillis();
        frames(() -> !meshKey().isEmpty() && System.currentTimeMillis() - tap > 600); // one tap per half second
        list.getChildAt(row).performClick();
    }

    // an empty home offers to add a device; the page's manual tab lists the cloud's products,
    // its auto tab finds a nearby mesh lamp, which is provisioned and bound, and the page closes
    @Test
    public void theAddPageFindsANearbyLampAndAddsIt() {
        String iotId = meshNearby("mesh", "pkLamp", 7, "lamp-1");
        signIn(PHONE, PASSWORD);
        homeId();
        radioOn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        main = Robolectric.buildActivity(MainAty.class, shadowOf(start).getNextStartedActivity()).setup().get();
        HomeActivity shell = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frames(() -> shell.findViewById(com.belderix.bta.R.id.rl_empty) != null
                && shell.findViewById(com.belderix.bta.R.id.rl_empty).getVisibility() == View.VISIBLE);
        shell.findViewById(com.belderix.bta.R.id.iv_device_add).performClick();
        pauseFrames();
        AddDeviceActivity add = next(shell);
        frames(() -> add.findViewById(R.id.rvSupportDevice) != null
                && ((ViewGroup) add.findViewById(R.id.rvSupportDevice)).getChildCount() > 0);
        assertNotNull(withText(add.findViewById(R.id.rvSupportDevice), "pkLamp lamp"));
        powerOn();
        ViewGroup scan = add.findViewById(R.id.rvScanDevice);
        frames(() -> scan.getChildCount() > 0);
        pick(scan, 0);
        MeshProvisionActivity provision = next(add);
        assertEquals("pkLamp", provision.getIntent().getStringExtra("productKey"));
        String account = LocalCloud.get().accountId(PHONE);
        frames(() -> account.equals(LocalCloud.get().device(iotId).getString("ownerId")) && add.isFinishing());
    }

    // the lamp model's guide opens the nearby scan; the found lamp is picked (the home's mesh key
    // fetched first) and handed back to the guide, which provisions and binds it; then a second lamp
    // from the hub opened again
    @Test
    public void theNearbyScanHandsThePickedLampToProvisioning() {
        DeviceSupportAty hub = null;
        for (String dn : new String[]{"lamp-2", "lamp-3"}) {
            String iotId = meshNearby("mesh", "pkLamp", 7, dn);
            if (hub == null) {
                hub = hub();
            } else {
                main.findViewById(com.belderix.bta.R.id.iv_add_device).performClick();
                hub = next(main);
                ViewGroup models = hub.findViewById(R.id.rv_model);
                frames(() -> models.getChildCount() > 0);
            }
            ((android.widget.EditText) hub.findViewById(R.id.et_search)).setText("lamp");
            ViewGroup found = hub.findViewById(R.id.rv_search);
            frames(() -> found.getChildCount() == 1);
            found.getChildAt(0).performClick();
            DeviceSupportAty from = hub;
            frames(() -> shadowOf(from).peekNextStartedActivity() != null); // frames stay paused after the first nearby page
            MeshProvisionActivity guide = next(hub);
            frames(() -> guide.findViewById(R.id.i_confirm) != null);
            guide.findViewById(R.id.i_confirm).performClick();
            pauseFrames();
            MeshDeviceNearActivity near = next(guide);
            powerOn();
            ViewGroup list = near.findViewById(R.id.device_add_find_rv);
            frames(() -> list.getChildCount() > 1); // the lamp's row above the list's foot
            assertNotNull(withText(list, "pkLamp lamp"));
            pick(list, 0);
            frames(near::isFinishing);
            String home = homeId();
            assertEquals(LocalCloud.get().rows("meshes").stream().filter(m -> home.equals(m.getString("home_id")))
                    .findFirst().get().getString("network_key"), meshKey());
            assertEquals(Nearby.get("pkLamp", dn).getString("uuid"), shadowOf(near).getResultIntent().getStringExtra("uuid"));
            shadowOf(guide).receiveResult(near.getIntent(), shadowOf(near).getResultCode(), shadowOf(near).getResultIntent());
            String account = LocalCloud.get().accountId(PHONE);
            frames(() -> account.equals(LocalCloud.get().device(iotId).getString("ownerId")) && guide.isFinishing());
        }
    }
}
