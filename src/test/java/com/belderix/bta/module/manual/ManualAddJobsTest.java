package com.belderix.bta.module.manual;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionJobsBase;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualAddJobsTest extends ProvisionJobsBase {

    @Test // by category (outside China): the device's own access point tells which product it is
    public void deviceAddedByItsCategory() {
        product("pkPlug", "Smart plug", "NET_WIFI", 2, "categoryKey", "Outlet");
        String iotId = Nearby.add("wifi", "pkPlug", "plug01", null);
        String me = start();
        Router.getInstance().toUrl(main, "page/deviceManual");
        Activity manual = next(main);
        await(() -> findText(manual.getWindow().getDecorView(), "Plugs") != null);
        tapText(manual, "Plugs");
        ProvisionActivity prov = next(manual);
        giveWifi(prov, "secret88");
        await(() -> me.equals(LocalCloud.get().device(iotId).getString("ownerId")));
        assertEquals("HomeNet", Nearby.get("pkPlug", "plug01").getString("ssid"));
        await(() -> homeLists("Smart plug"));
    }
}
