package com.belderix.bta.module.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.batch.DeviceFindGroup;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionJobsBase;

import java.util.ArrayList;
import java.util.List;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchBindingJobsTest extends ProvisionJobsBase {

    /** A camera on the network as local discovery reports it (LOCAL_ONLINE_DEVICE, Ethernet). */
    private static DeviceFindData found(String dn) {
        DeviceFindData d = new DeviceFindData();
        d.setProductKey("pkCam");
        d.setDeviceName(dn);
        d.setProductName("Camera");
        d.setMac(Nearby.get("pkCam", dn).getString("mac"));
        d.setType(0);
        d.setNetType(7);
        return d;
    }

    @Test // A10: the found-devices row of three cameras of one product binds them all; one is refused
    public void camerasFoundTogetherAreBoundInOneGo() {
        product("pkCam", "Camera", "NET_ETHERNET", 2);
        String me = LocalCloud.get().addAccount(PHONE, PASSWORD);
        String[] cams = {Nearby.add("cellular", "pkCam", "cam01", null), Nearby.add("cellular", "pkCam", "cam02", null),
                Nearby.add("cellular", "pkCam", "cam03", null)};
        String other = LocalCloud.get().addAccount("13900000002", "pw");
        LocalCloud.get().bindDevice(other, cams[2], LocalCloud.get().addHome(other, "Theirs"));
        start();
        List<DeviceFindData> group = new ArrayList<>();
        for (String dn : new String[]{"cam01", "cam02", "cam03"}) group.add(found(dn));
        BatchBindingActivity.start(main, new DeviceFindGroup(group), 4386); // as the row of the found list does
        Activity batch = next(main);
        RecyclerView rows = batch.findViewById(R.id.recycler_view);
        // the bound ones leave the list; the refused one stays, with the cloud's reason and a retry
        await(() -> {
            runSoonTasks(); // the list redraws on a coming frame
            return rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_retry).isShown()
                    && ((TextView) rows.getChildAt(0).findViewById(R.id.tv_mac)).getText().toString().endsWith("bound to another account");
        });
        assertEquals(me, LocalCloud.get().device(cams[0]).getString("ownerId"));
        assertEquals(me, LocalCloud.get().device(cams[1]).getString("ownerId"));
        assertEquals(other, LocalCloud.get().device(cams[2]).getString("ownerId"));
        batch.findViewById(R.id.btn_exit).performClick(); // leaves with the one refused
        assertTrue(batch.isFinishing());
        await(() -> homeLists("Camera"));
    }
}
