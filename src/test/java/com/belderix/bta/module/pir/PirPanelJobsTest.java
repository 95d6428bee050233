package com.belderix.bta.module.pir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.page.scene.pir.PIRRulesActivity;
import com.belderix.bta.page.device.DeviceJobsBase;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.page.device.home.detail.view.DeviceDetailActivity;
import com.belderix.bta.page.home.cooking.MainAty;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;
import belderix.sdk.ilop.belderix_component.ilop.bean.MeshConnectedEvent;

import java.util.HashMap;

import qk.sdk.mesh.meshsdk.MeshHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The panel of a PIR (presence) sensor, opened as the device list opens it for category 130102. */
@RunWith(RobolectricTestRunner.class)
public class PirPanelJobsTest extends DeviceJobsBase {
    static final String UUID = "5A5A5A5A-0000-1000-8000-00805F9B34FB";

    static Activity open(MainAty main, String iotId) {
        DeviceData data = new DeviceData();
        data.setIotId(iotId);
        data.setProductKey("pkPir");
        data.setNickName("Hall sensor");
        Bundle bundle = new Bundle();
        bundle.putString("uuid", UUID);
        bundle.putString("iotId", iotId);
        bundle.putSerializable("data", data);
        Router.getInstance().toUrl(main, "page/panel/pir_panel", bundle);
        return next(main);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sensorReportsShowPresenceAndBattery() {
        String iotId = addDevice("pkPir", "Hall sensor", map("categoryId", 130102), null);
        signIn(PHONE, PASSWORD);
        MainAty main = home();
        Activity pir = open(main, iotId);
        // the phone reaches the mesh proxy (the home screen then subscribes to node reports) and
        // the sensor reports presence and battery, as the mesh message observer hands reports on
        EventBus.getDefault().post(new MeshConnectedEvent());
        HashMap<String, Object> report = new HashMap<>();
        report.put("uuid", UUID);
        report.put("0401", "01");
        report.put("0104", "5A");
        MeshHelper.INSTANCE.getMDownStreamCallback().onCommand(report);
        await(() -> "90%".equals(text(pir, R.id.tv_battery)));
        assertEquals(pir.getString(R.string.pir_manned), text(pir, R.id.tv_status));
        EventBus.getDefault().removeAllStickyEvents();
        pir.findViewById(R.id.tv_edit).performClick(); // the sensor's rules
        Activity rules = next(pir);
        assertTrue(rules instanceof PIRRulesActivity);
        assertEquals(iotId, rules.getIntent().getStringExtra("iotId"));
        pir.finish();

        Activity again = open(main, iotId); // the last battery level is kept
        assertEquals("90%", text(again, R.id.tv_battery));
        ViewGroup bar = again.findViewById(R.id.top_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick(); // the details item
        assertTrue(next(again) instanceof DeviceDetailActivity);
    }
}
