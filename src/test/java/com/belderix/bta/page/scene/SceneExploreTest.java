package com.belderix.bta.page.scene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.home.FragmentTabLayout;

import localcloud.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneExploreTest extends AppTestBase {
    static String acc, home;

    static HomeActivity openScenes() { account(); return open(); }
    static void account() {
        signIn("13800000001", "pw123456");
        acc = LocalCloud.get().accountId("13800000001");
        home = LocalCloud.get().addHome(acc, "My home");
        String iot = LocalCloud.get().addDevice("pkLight", "light1", null);
        LocalCloud.get().bindDevice(acc, iot, home);
    }
    static HomeActivity open() {
        com.belderix.bta.StartActivity st = Robolectric.buildActivity(com.belderix.bta.StartActivity.class, launcherIntent()).setup().get();
        await(() -> qk.sdk.mesh.meshsdk.MeshHelper.INSTANCE.getProvisionNode() != null);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        await(() -> !com.belderix.bta.utils.UserHomeCachHelper.userSelectHomeId().isEmpty());
        ((FragmentTabLayout) a.findViewById(com.belderix.bta.R.id.tab_layout)).setCurrentTab(1);
        for (int i = 0; i < 10; i++) await(() -> true);
        return a;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        System.out.println("NEXT " + i);
        T t = Robolectric.buildActivity(cls, i).setup().get();
        for (int k = 0; k < 5; k++) await(() -> true);
        return t;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) { View f = find(((android.view.ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }

    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) { print(a.getWindow().getDecorView(), " "); throw new AssertionError("no " + text); }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static void idle() { for (int k = 0; k < 25; k++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (InterruptedException e) { } } }

    @Test
    public void explore() {
        HomeActivity a = openScenes();
        a.findViewById(com.belderix.bta.scene.R.id.scene_fragment_add_scene).performClick();
        Activity c = next(a, com.belderix.bta.page.scene.create.scene.CreateSceneActivityScene.class);
        print(c.getWindow().getDecorView(), " ");
        c.findViewById(com.belderix.bta.scene.R.id.auto_image_id2).performClick();
        idle();
        click(c, c.getString(com.belderix.bta.scene.R.string.scene_execute_device_action));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        click(c, "pkLight");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(c, "on");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowLog.stream = null;
        click(c, "Save");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        print(d.getWindow().getDecorView(), " ");
        d.findViewById(com.belderix.bta.R.id.mine_dialog_positive_button).performClick();
        idle();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("SCENES " + LocalCloud.get().rows("scenes"));
        System.out.println("FINISHING " + c.isFinishing());
        idle();
        print(a.getWindow().getDecorView(), " ");
    }

    static String iot;
    static void seed(String id, String cat, String name, int order) {
        java.util.Map<String,Object> m = new java.util.HashMap<>();
        m.put("sceneId",id); m.put("homeId",home); m.put("ownerId",acc); m.put("order",order); m.put("catalogId",cat); m.put("enable",true); m.put("name",name); m.put("icon","");m.put("iconColor","#19BBFF");
        iot = LocalCloud.get().iotId("pkLight", "light1");
        m.put("actions", com.alibaba.fastjson.JSON.parse("[{\"uri\":\"action/device/setProperty\",\"params\":{\"iotId\":\"" + iot + "\",\"propertyName\":\"PowerSwitch\",\"propertyValue\":1}}]"));
        if (cat.equals("1")) m.put("caConditions", com.alibaba.fastjson.JSON.parse("[{\"uri\":\"condition/timeRange\",\"params\":{\"cron\":\"0 0 * * *\",\"cronType\":\"linux\",\"timezoneID\":\"Asia/Shanghai\"}}]"));
        LocalCloud.get().putRow("scenes",id,m);
    }

    @Test
    public void explore2() {
        account();
        seed("s1", "0", "Movie", 1); seed("s2", "0", "Dinner", 2); seed("s3", "1", "Auto night", 3);
        HomeActivity a = open();
        print(a.getWindow().getDecorView(), " ");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        a.findViewById(com.belderix.bta.scene.R.id.scene_recycle_item_scene_list_excute).performClick();
        idle();
        org.robolectric.shadows.ShadowLog.stream = null;
        System.out.println("DEVICE " + LocalCloud.get().device(iot));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.findViewById(com.belderix.bta.scene.R.id.scene_recycle_item_scene_list_switch_click).performClick();
        idle();
        System.out.println("S3 " + LocalCloud.get().rows("scenes").get(2));
        click(a, "Dinner");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Activity e = next(a, com.belderix.bta.page.scene.edit.scene.EditSceneActivityScene.class);
        idle();
        print(e.getWindow().getDecorView(), " ");
        e.findViewById(com.belderix.bta.scene.R.id.editSceneNameBtn).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(com.belderix.bta.R.id.mine_dialog_edit_textview)).setText("Supper");
        d.findViewById(com.belderix.bta.R.id.mine_dialog_positive_button).performClick();
        click(e, "Save");
        idle();
        System.out.println("AFTER SAVE " + LocalCloud.get().rows("scenes").get(1) + " finishing=" + e.isFinishing());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        idle();
        click(a, "Movie");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Activity e2 = next(a, com.belderix.bta.page.scene.edit.scene.EditSceneActivityScene.class);
        idle();
        e2.findViewById(com.belderix.bta.scene.R.id.editSceneDelTv).performClick();
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(com.belderix.bta.R.id.positive_btn).performClick();
        idle();
        System.out.println("AFTER DEL " + LocalCloud.get().rows("scenes").size() + " finishing=" + e2.isFinishing());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        idle();
        print(a.getWindow().getDecorView(), " ");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        String id = "";
        try { if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException e) { }
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + view.getWidth() + "x" + view.getHeight() + "]" + (view.hasOnClickListeners() ? " C" : ""));
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
