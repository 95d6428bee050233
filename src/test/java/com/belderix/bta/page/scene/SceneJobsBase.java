package com.belderix.bta.page.scene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.home.FragmentTabLayout;
import com.belderix.bta.module.MeshAddJobsBase;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.time.Duration;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MeshSDK;

import localcloud.LocalCloud;
import localcloud.Nearby;

import no.nordicsemi.android.meshprovisioner.NodeKey;
import no.nordicsemi.android.meshprovisioner.models.VendorModel;
import no.nordicsemi.android.meshprovisioner.transport.Element;
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode;

import qk.sdk.mesh.meshsdk.MeshHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the scene jobs share: an account with a home and a light in the local cloud, the app
 * started from its launcher, and the smart-home shell (HomeActivity) with its tabs; for rules kept
 * on mesh nodes, a lamp of the home's BLE mesh in reach of the phone (MeshAddJobsBase's radio).
 */
public abstract class SceneJobsBase extends MeshAddJobsBase {
    protected static String account;
    protected static String home;
    protected static String light;
    protected static String lamp;

    /** Signs in a new account that has a home with one light (product pkLight, switch PowerSwitch). */
    protected static void account() {
        signIn(PHONE, PASSWORD);
        LocalCloud lc = LocalCloud.get();
        account = lc.accountId(PHONE);
        home = lc.addHome(account, "My home");
        light = lc.addDevice("pkLight", "light1", null);
        lc.bindDevice(account, light, home);
    }

    /** A scene of the account's home (catalog "0" manual, "1" automation) that switches the light on. */
    protected static void scene(String id, String catalog, String name, int order) {
        LocalCloud.get().putRow("scenes", id, map("sceneId", id, "homeId", home, "ownerId", account, "order", order,
                "catalogId", catalog, "sceneType", "CA", "enable", true, "name", name, "icon", "", "iconColor", "#19BBFF", "mode", "all",
                "actions", JSON.parse("[{\"uri\":\"action/device/setProperty\",\"params\":{\"iotId\":\"" + light
                        + "\",\"propertyName\":\"PowerSwitch\",\"propertyValue\":1}}]"),
                "caConditions", JSON.parse("1".equals(catalog) ? "[{\"uri\":\"condition/timer\",\"params\":{\"cron\":\"0 7 * * 1,2,3,4,5,6,7\",\"cronType\":\"linux\"}}]" : "[]")));
    }

    protected static HomeActivity shell() {
        return shell(false);
    }

    /**
     * The app started from its launcher, then its smart-home shell with the home loaded. linked:
     * the home also has a lamp (a mesh node this phone provisioned, address 0x105) in reach, and
     * the phone links to the mesh through it; the mesh attributes 0100 (PowerSwitch) and 0401
     * (PirStatus) are mapped.
     */
    protected static HomeActivity shell(boolean linked) {
        Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup();
        await(() -> MeshHelper.INSTANCE.getMeshNetwork() != null);
        if (linked) {
            LocalCloud.get().putRow("config", "attrMapping", map("attr_config", "{\"0100\":{\"iLop_property\":\"PowerSwitch\","
                    + "\"value_length\":1},\"0401\":{\"iLop_property\":\"PirStatus\",\"value_length\":1}}"));
            lamp = Nearby.add("mesh", "pkLight", "lamp1", null);
            LocalCloud.get().bindDevice(account, lamp, home);
            LocalCloud.get().putRow("nearby", lamp, map("address", 0x105, "state", "provisioned"));
            node(lamp, Nearby.get("pkLight", "lamp1").getString("uuid"), 0x105);
            MXPreference.INSTANCE.setNetKeyBindHome(home, MeshSDK.INSTANCE.getAllNetworkKey().get(0));
            radioOn();
            powerOn();
        }
        HomeActivity shell = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        await(() -> !UserHomeCachHelper.userSelectHomeId().isEmpty());
        if (linked) await(() -> { // the link takes some time of the phone's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MeshHelper.INSTANCE.isConnectedToProxy();
        });
        return shell;
    }

    protected static void tab(HomeActivity shell, int index) {
        // as the tab's click listener does (Robolectric's TabHost keeps no tab views to click)
        ((FragmentTabLayout) shell.findViewById(com.belderix.bta.R.id.tab_layout)).setCurrentTab(index);
        settle();
    }

    /** Half a second of the app running. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return System.currentTimeMillis() > end;
        });
    }

    protected static <T extends Activity> T next(Activity activity) {
        T t = MeshAddJobsBase.next(activity);
        settle();
        return t;
    }

    /** The topmost visible view showing this text, or null. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    protected static void tap(Activity activity, String text) {
        await(() -> shows(activity, text));
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Taps the add button of a "create scene" section (CreateSceneLinearLayout). */
    protected static void tapAdd(View section) {
        View add = section.findViewById(com.belderix.bta.scene.R.id.auto_image_id2);
        (add != null ? add : section.findViewById(com.belderix.bta.scene.R.id.auto_image_id1)).performClick();
        settle();
    }

    /** Answers the input dialog shown last. */
    protected static void answer(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(com.belderix.bta.R.id.mine_dialog_edit_textview)).setText(text);
        d.findViewById(com.belderix.bta.R.id.mine_dialog_positive_button).performClick();
        settle();
    }

    /** The rules the lamp keeps (mesh attribute 0004, hex), as the phone wrote them. */
    protected static String lampRules() {
        return Nearby.get("pkLight", "lamp1").getJSONObject("attrs").getString("0004");
    }

    protected static com.alibaba.fastjson.JSONObject storedScene(String name) {
        return LocalCloud.get().rows("scenes").stream().filter(s -> name.equals(s.getString("name"))).findFirst().orElse(null);
    }

    /** The device is a node (vendor model bound to app key 0) of the phone's mesh network, as provisioning leaves it. */
    protected static void node(String iotId, String uuid, int address) {
        ProvisionedMeshNode node = new ProvisionedMeshNode(uuid, "node", address);
        Element element = new Element(address);
        VendorModel model = new VendorModel(0x09220000);
        model.setBoundAppKeyIndex(0);
        element.getMeshModels().put(0x09220000, model);
        node.getElements().put(address, element);
        node.getAddedNetKeys().add(new NodeKey(0));
        node.getAddedAppKeys().add(new NodeKey(0));
        MeshHelper.INSTANCE.getMeshNetwork().getNodes().add(node);
        MXPreference.INSTANCE.setIotIdBindUUID(iotId, uuid);
        LocalCloud.get().putRow("devices", iotId, map("uuid", uuid));
    }
}
