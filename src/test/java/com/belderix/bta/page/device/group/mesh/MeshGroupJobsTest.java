package com.belderix.bta.page.device.group.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.R;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mesh light groups, started from the details of a mesh light (category 1001xx). */
@RunWith(RobolectricTestRunner.class)
public class MeshGroupJobsTest extends DeviceJobsBase {

    // D13: the details of a light without a group offer to make one; a group needs a second light
    @Test
    public void aLightWithoutAGroupOffersToMakeOneWithAnotherLight() {
        String uuid = "6B6B6B6B-0000-1000-8000-00805F9B34FB";
        String iotId = addDevice("pkLamp", "Desk lamp", map("categoryId", 100101), map("uuid", uuid));
        signIn(PHONE, PASSWORD);
        Activity detail = go(openPanel(home(), "Desk lamp"), "page/device/detail", map("iotId", iotId, "productKey", "pkLamp", "isOwner", "1"));
        meshNode(iotId, uuid);
        TextView group = detail.findViewById(R.id.tv_group);
        assertEquals(detail.getString(R.string.page_device_no_group), group.getText().toString());
        await(() -> "Desk lamp".contentEquals(((TextView) detail.findViewById(R.id.tv_nick_name)).getText()));

        detail.findViewById(R.id.cl_groups).performClick();
        Activity create = next(detail);
        assertTrue(create instanceof GroupAddDeviceAct);
        assertEquals("Desk lamp", ((TextView) create.findViewById(R.id.tv_group)).getText().toString());
        tapText(create, create.getString(R.string.home_save));
        await(() -> create.getString(R.string.group_slave_choose_one_at_least).equals(toast()));
        assertTrue(LocalCloud.get().rows("groups").isEmpty());
    }
}
