package com.belderix.bta.page.scene.virtualbtn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.scene.SceneJobsBase;
import com.belderix.bta.scene.R;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Virtual buttons of a home, added from the home tab's "+" menu; their rules live on mesh nodes. */
@RunWith(RobolectricTestRunner.class)
public class VirtualBtnJobsTest extends SceneJobsBase {

    static JSONObject button() {
        return LocalCloud.get().rows("virtuals").stream().findFirst().orElse(null);
    }

    /** The "+" menu's "virtual button": a named button is created and its rules page shown. */
    static Activity addButton(HomeActivity shell, String name) {
        shell.findViewById(com.belderix.bta.R.id.device_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(com.belderix.bta.R.id.pop_add_virtual_btn).performClick();
        Activity page = next(shell);
        assertTrue(page instanceof VirtualBtnActivity);
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        page.findViewById(R.id.create_virtual_btn).performClick();
        // the button's rules page shows once the cloud's answer (with the button's mesh vid) is in
        await(() -> button() != null && ((VirtualBtnActivity) page).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EditVirtualRuleFragment && ((EditVirtualRuleFragment) f).getMPresenter() != null
                        && ((EditVirtualRuleFragment) f).getMPresenter().getMVirtualBtnRule().getValue() != null));
        return page;
    }

    /** Rules page: "add rule", the lamp, its switch on, save. */
    static Activity addRule(Activity page) {
        page.findViewById(R.id.add_rule_action).performClick();
        Activity choose = next(page);
        tap(choose, "pkLight");
        Activity rule = next(choose);
        tapAdd(rule.findViewById(R.id.createSceneActionCSL));
        tap(rule, "on");
        await(() -> shows(rule, "PowerSwitch - on"));
        tap(rule, "Save");
        return rule;
    }

    @Test
    public void aVirtualButtonGetsARuleOnTheMeshIsRenamedAndDeleted() {
        account();
        HomeActivity shell = shell(true);
        Activity page = addButton(shell, "Hall");
        assertEquals(home, button().getString("homeid"));

        Activity rule = addRule(page);
        await(rule::isFinishing);
        JSONObject stored = LocalCloud.get().rows("actions").get(0);
        assertEquals(lamp, stored.getString("bind_iotid"));
        // on the lamp: pressing button vid 1 (address FFFF, opcode 0007, value 01) sets 0100 (switch) of 0105 to 01
        assertTrue(lampRules().startsWith("FFFF") && lampRules().endsWith("01050100" + "0101"));

        tap(page, "Hall");
        answer("Porch");
        await(() -> "Porch".equals(button().getString("name")) && shows(page, "Porch"));

        page.findViewById(R.id.delete_btn).performClick();
        answer(null);
        await(() -> button() == null && page.isFinishing());
        addButton(shell, "Garden");
        assertEquals("2", button().getString("vid")); // the deleted button's number is not given again
    }

    // without a link to the mesh the rule cannot reach the lamp, and is not kept
    @Test
    public void aRuleIsNotKeptWhenTheMeshCannotBeWritten() {
        account();
        HomeActivity shell = shell();
        node(light, "6B6B6B6B-0000-1000-8000-00805F9B34FB", 0x102);
        Activity rule = addRule(addButton(shell, "Hall"));
        await(() -> rule.getString(R.string.page_scene_save_failed_check_bt).equals(toast()));
        assertTrue(LocalCloud.get().rows("actions").isEmpty());
    }
}
