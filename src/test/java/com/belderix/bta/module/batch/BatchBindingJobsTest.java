package com.belderix.bta.module.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.module.find.DeviceNearActivity;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionJobsBase;

import java.time.Duration;
import java.util.Collections;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class BatchBindingJobsTest extends ProvisionJobsBase {

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    @Test // the nearby page finds three cameras of one product on the phone's network as one row, which binds them all; one is refused until its owner lets it go
    public void camerasFoundTogetherAreBoundInOneGo() {
        product("pkCam", "Camera", "NET_WIFI", 2);
        String me = LocalCloud.get().addAccount(PHONE, PASSWORD);
        String[] cams = new String[3];
        for (int i = 0; i < 3; i++) Nearby.join(cams[i] = Nearby.add("wifi", "pkCam", "cam0" + (i + 1), null), "HomeNet");
        start();
        ShadowChoreographer.setPaused(true); // the scan ripple asks for frames for as long as the page is open
        Activity near = Robolectric.buildActivity(DeviceNearActivity.class, new Intent(main, DeviceNearActivity.class)).setup().get();
        RecyclerView found = near.findViewById(R.id.device_add_find_rv);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return found.getChildCount() > 1; // the row above the list's foot
        });
        assertEquals(2, found.getChildCount()); // one row for the three
        String other = LocalCloud.get().addAccount("13900000002", "pw");
        LocalCloud.get().bindDevice(other, cams[2], LocalCloud.get().addHome(other, "Theirs")); // taken meanwhile
        found.getChildAt(0).performClick();
        Activity batch = next(near);
        RecyclerView rows = batch.findViewById(R.id.recycler_view);
        // the bound ones leave the list; the refused one stays, with the cloud's reason and a retry
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // the list redraws on a coming frame
            return rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_retry).isShown()
                    && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_mac)).getText().toString().endsWith("bound to another account");
        });
        assertEquals(me, LocalCloud.get().device(cams[0]).getString("ownerId"));
        assertEquals(me, LocalCloud.get().device(cams[1]).getString("ownerId"));
        assertEquals(other, LocalCloud.get().device(cams[2]).getString("ownerId"));
        // its owner lets it go; the retry binds it, and with all three bound the page says so
        LocalCloud.get().putRow("devices", cams[2], Collections.singletonMap("ownerId", null));
        rows.getChildAt(0).findViewById(R.id.tv_retry).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return batch.findViewById(R.id.button_finish).isShown();
        });
        assertEquals(me, LocalCloud.get().device(cams[2]).getString("ownerId"));
        batch.findViewById(R.id.button_finish).performClick();
        assertTrue(batch.isFinishing());
        shadowOf(near).receiveResult(batch.getIntent(), shadowOf(batch).getResultCode(), null);
        assertTrue(near.isFinishing()); // back home
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // frames stay paused: time passes here
            return homeLists("Camera");
        });
    }
}
