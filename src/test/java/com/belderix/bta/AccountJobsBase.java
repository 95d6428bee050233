package com.belderix.bta;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.page.home.cooking.MainAty;
import com.belderix.bta.utils.ClickHelper;
import com.belderix.bta.utils.SpUtil;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.mob.pushsdk.MobPush;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Steps the start and account jobs share: the app's start, its next screens, typing and tapping. */
public abstract class AccountJobsBase extends AppTestBase {

    /**
     * A fresh process: what earlier tests left in static state (screens, push receivers, cached
     * preferences, the last guarded click) is dropped, as after a real start.
     */
    @Before
    public void freshProcess() throws Exception {
        set(ClickHelper.class, null, "lastClickTime", 0L);
        set(SpUtil.class, null, "sp", null);
        ((List<?>) get(BaseApplication.class, null, "mActivities")).clear();
        ((List<?>) get(MobPush.class, null, "RECEIVERS")).clear();
    }

    private static Object get(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Class<?> cls, Object owner, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** The app started from its launcher icon (the agreement accepted earlier): its home screen. */
    protected static MainAty launch() {
        UpgradeHelper.putInt("KEY_MX_AGREEMENT", 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        return next(start);
    }

    /** Waits for the next screen of the app that was started, and shows it. */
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text (the one that answers taps, when several show it). */
    protected static void tapText(View root, String text) {
        View v = findTapTarget(root, text);
        if (v == null) v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    private static View findTapTarget(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTapTarget(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app's own screens started since the last look (system screens such as permission requests left out). */
    protected static List<String> startedScreens(Activity activity) {
        List<String> out = new java.util.ArrayList<>();
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.belderix.bta")) {
                out.add(i.getComponent().getClassName());
            }
        }
        return out;
    }
}
