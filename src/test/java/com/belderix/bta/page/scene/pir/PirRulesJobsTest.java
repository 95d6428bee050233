/*
 * Drives a PIR sensor's rules page end to end against LocalCloud. pir() defines a product with one
 * enum property, PirStatus, and binds a device of it to the inherited account and home. rules()
 * registers that device as a mesh node and opens its rules page through the Router. The test then
 * adds a rule that turns the lamp on and checks it in the cloud's actions table and in the rule
 * bytes written to the lamp. The test calls account() before pir(), whose binding uses the account
 * and home fields.
 */
package com.belderix.bta.page.scene.pir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.scene.SceneJobsBase;
import com.belderix.bta.scene.R;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of a presence (PIR) sensor, opened from its panel; they are kept on the mesh node they switch. */
@RunWith(RobolectricTestRunner.class)
public class PirRulesJobsTest extends SceneJobsBase {

    /** A PIR sensor of the home (mesh node 0x106) and its rules page, opened as its panel opens it. */
    static Activity rules(HomeActivity shell, String pir) {
        // The node is registered before the page is routed to, so the page starts with the sensor
        // already on the mesh at 0x106.
        node(pir, "5A5A5A5A-0000-1000-8000-00805F9B34FB", 0x106);
        Bundle b = new Bundle();
        b.putString("iotId", pir);
        Router.getInstance().toUrl(shell, "https://com.belderix.bta/page/scene/belderix/pirRules", b);
        return next(shell);
    }

    static String pir() {
        LocalCloud lc = LocalCloud.get();
        lc.addProduct("pkPir", "Sensor", map("properties", JSON.parse("[{\"identifier\":\"PirStatus\",\"name\":\"Presence\","
                + "\"dataType\":{\"type\":\"enum\",\"specs\":{\"0\":\"nobody\",\"1\":\"someone\"}}}]")));
        String pir = lc.addDevice("pkPir", "pir1", null);
        lc.bindDevice(account, pir, home);
        return pir;
    }

    @Test
    public void aPresenceRuleIsWrittenToTheLampItSwitches() {
        account();
        String pir = pir();
        Activity rules = rules(shell(true), pir);
        // The entry's text joins the property name with the label of value 1 in the product's
        // specs, "Presence" and "someone".
        tap(rules, "Presence-someone");
        Activity add = next(rules);
        assertTrue(add instanceof AddPIRRuleActivity);
        await(() -> add.findViewById(R.id.add_rule_action).getVisibility() == android.view.View.VISIBLE);
        add.findViewById(R.id.add_rule_action).performClick();
        Activity choose = next(add);
        tap(choose, "pkLight");
        Activity rule = next(choose);
        tapAdd(rule.findViewById(R.id.createSceneActionCSL));
        tap(rule, "on");
        tap(rule, "Save");
        await(rule::isFinishing);

        JSONObject stored = LocalCloud.get().rows("actions").get(0);
        assertEquals(pir, stored.getString("iotid"));
        assertEquals("PirStatus", stored.getString("identifier"));
        assertEquals(lamp, stored.getString("bind_iotid"));
        // on the lamp: presence 01 (opcode 0401) reported by 0106 sets 0100 (switch) of 0105 to 01
        assertTrue(lampRules().startsWith("0106") && lampRules().contains("0401") && lampRules().endsWith("01050100" + "0101"));
        // Reopening the same entry after the save now lists the stored task: the excute_task
        // string filled in with the lamp's product key.
        tap(rules, "Presence-someone");
        Activity again = next(rules);
        await(() -> shows(again, String.format(again.getString(R.string.excute_task), "pkLight")));
    }
}
