package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, from its launcher icon, under Robolectric, and prints each screen
 * it opens with its view tree. Run with `mvn -q test-compile exec:exec@start`; add -Dstart.agree=yes to tap "agree".
 */
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boot.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot extends AppTestBase {
        @Test
        public void boot() {
            Intent intent = AppTestBase.launcherIntent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class);
            for (int step = 0; step < 4 && intent != null; step++) {
                Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
                await(() -> true);
                System.out.println("== screen: " + activity.getClass().getName());
                print(activity.getWindow().getDecorView(), "  ");
                if (activity instanceof com.belderix.bta.page.home.AgreementActivity && "yes".equals(System.getProperty("start.agree"))) {
                    StartTest.tap((com.belderix.bta.page.home.AgreementActivity) activity, R.id.tv_start_agreement);
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("== asks the system for: " + intent.getAction());
                    intent = null;
                }
            }
        }

        @SuppressWarnings("unchecked")
        static Class<? extends Activity> intentClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String id = "";
            try {
                if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException notAResource) {
                // an id made at run time
            }
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
