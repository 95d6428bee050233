package com.belderix.bta.page.deviceadd.qrcode;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.module.MeshAddJobsBase;
import com.belderix.bta.module.device.add.cooking.DeviceSupportAty;
import com.belderix.bta.page.device.add.qrcode.R;

import localcloud.LocalCloud;
import localcloud.Nearby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Wi-Fi + BLE mesh gateway takes the home Wi-Fi, then joins the home's mesh, then is bound. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest extends MeshAddJobsBase {

    @Test // found nearby, each gateway in turn is put on the Wi-Fi, provisioned into the mesh (matched by its name's MD5) and bound
    public void wifiMeshGatewaysJoinWifiAndMeshAndAreBound() {
        LocalCloud.get().addProduct("pkGw", "Mesh gateway", map("linkTypeId", JSONArray.parseArray("[8]"), "netType", "NET_WIFI",
                "nodeType", "GATEWAY", "categoryKey", "GeneralGateway", "image", "http://127.0.0.1/pkGw.png"));
        phoneOnWifi("HomeNet");
        DeviceSupportAty hub = hub();
        powerOn();
        for (String dn : new String[]{"gw-north", "gw-south"}) { // the second in the same session, from the hub opened again
            if (dn.equals("gw-south")) {
                main.findViewById(com.belderix.bta.R.id.iv_add_device).performClick();
                DeviceSupportAty again = next(main);
                // as for the first: the hub knows its products before the gateway is powered on
                await(() -> ((android.view.ViewGroup) again.findViewById(com.belderix.bta.page.device.add.R.id.rv_model)).getChildCount() > 0);
                hub = again;
            }
            String iotId = Nearby.add("wifi+mesh", "pkGw", dn, null);
            ProvisionActivity prov = tapFound(hub, com.belderix.bta.page.device.add.R.id.rv_device);
            await(() -> prov.findViewById(R.id.input_pwd) != null);
            ((EditText) prov.findViewById(R.id.input_pwd)).setText("secret88");
            prov.findViewById(R.id.next_step).performClick();
            await(() -> prov.findViewById(R.id.i_confirm) != null && prov.findViewById(R.id.i_confirm).isShown());
            prov.findViewById(R.id.i_confirm).performClick();
            added(prov, iotId);
            JSONObject gw = Nearby.get("pkGw", dn);
            assertEquals("HomeNet", gw.getString("ssid"));
            assertEquals("provisioned", gw.getString("state"));
            JSONObject d = LocalCloud.get().device(iotId);
            assertEquals(homeId(), d.getString("homeId"));
            assertEquals(gw.getString("uuid").toUpperCase(), d.getString("uuid")); // the mesh node bound with it
        }
        await(() -> withText(main.getWindow().getDecorView(), "Mesh gateway") != null);
    }
}
