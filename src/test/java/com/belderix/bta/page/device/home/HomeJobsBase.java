package com.belderix.bta.page.device.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.bta.AppTestBase;
import com.belderix.bta.R;
import com.belderix.bta.StartActivity;
import com.belderix.bta.page.home.HomeActivity;
import com.belderix.bta.page.home.cooking.MainAty;

import java.util.HashMap;
import java.util.Map;

import localcloud.LocalCloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the home and room jobs share: a signed-in account, the app's screens, its dialogs. */
public abstract class HomeJobsBase extends AppTestBase {
    protected static final String PHONE = "13800000001";

    /** Signs in a new account and gives it a home; returns the account id. */
    protected static String account(String homeName) {
        signIn(PHONE, "pw123456");
        String acc = LocalCloud.get().accountId(PHONE);
        if (homeName != null) LocalCloud.get().addHome(acc, homeName);
        return acc;
    }

    /** A device of product pk bound to the account in the home (and room, when not null). */
    protected static String device(String acc, String pk, String nickName, String homeId, String roomId) {
        Map<String, Object> f = new HashMap<>();
        f.put("nickName", nickName);
        if (roomId != null) f.put("roomId", roomId);
        String iotId = LocalCloud.get().addDevice(pk, "dn-" + nickName, f);
        LocalCloud.get().bindDevice(acc, iotId, homeId);
        return iotId;
    }

    protected static String homeId(String name) {
        return LocalCloud.get().rows("homes").stream().filter(h -> name.equals(h.getString("name")))
                .findFirst().map(h -> h.getString("homeId")).orElse(null);
    }

    /** The app started from its launcher icon: its home screen. */
    protected static MainAty launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        return Robolectric.buildActivity(MainAty.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The full smart-home shell (no route leads there) after the launcher started the app. */
    protected static HomeActivity homeShell() {
        launch();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for the next screen of the app that activity starts, and shows it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.belderix.bta")) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        try {
            Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The visible view showing exactly this text (its clickable parent), or null. */
    protected static View findText(View view, String text) {
        View v = withText(view, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** The row of a list (RecyclerView item) that shows this text, or null. */
    protected static View row(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Lets the screen handle what is pending (a redraw after a change). */
    protected static void settle() {
        await(() -> true);
    }

    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    protected static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    protected static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Types into the open dialog's input (when given) and taps its confirm button. */
    protected static void confirmDialog(String input) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        if (input != null) ((EditText) d.findViewById(R.id.mine_dialog_edit_textview)).setText(input);
        d.findViewById(R.id.mine_dialog_positive_button).performClick();
    }
}
