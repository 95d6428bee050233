/*
 * Runs the app's launcher start as a standalone program. main runs the nested Robolectric test
 * through JUnit, prints each failure's trace and sets the exit code from the result. The test
 * builds each screen from the intent the screen before it started, for up to four screens. For
 * each one it prints the view tree and the tree of each newly shown dialog. It stops when no
 * screen is started or when an intent names no component.
 */
package com.belderix.bta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, from its launcher icon, under Robolectric, and prints each screen
 * it opens, and each dialog that shows over it, with its view tree. Run with
 * `mvn -q test-compile exec:exec@start`; add -Dstart.agree=yes to tap the agreement's "agree".
 */
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boot.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the run had no failures, so a calling script can check
        // it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot extends AppTestBase {
        @Test
        public void boot() {
            // The launcher intent carries no component, and setClass gives it one, so intentClass
            // can load the first screen the same way as every later one.
            Intent intent = AppTestBase.launcherIntent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class);
            // Holds the dialogs already printed, so a dialog still shown on a later screen is not
            // printed again.
            Set<Dialog> printed = new HashSet<>();
            // The step cap bounds the walk even if screens keep starting further screens.
            for (int step = 0; step < 4 && intent != null; step++) {
                Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
                // An always-true condition makes await idle the main looper once, which runs what
                // the new screen posted during its start before the tree is printed.
                await(() -> true);
                System.out.println("== screen: " + activity.getClass().getName());
                print(activity.getWindow().getDecorView(), "  ");
                // The loop iterates over a copy, since the agree click below runs app code while
                // the loop is open.
                for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) { // a dialog shows in a window of its own
                    // Skips dialogs that are no longer showing, and, because the set's add returns
                    // false for them, dialogs printed on an earlier screen.
                    if (!dialog.isShowing() || !printed.add(dialog)) continue;
                    System.out.println("== dialog: " + dialog.getClass().getName());
                    print(dialog.getWindow().getDecorView(), "  ");
                    View agree = dialog.findViewById(R.id.tv_start_agreement);
                    if (agree != null && "yes".equals(System.getProperty("start.agree"))) agree.performClick();
                }
                intent = shadowOf(activity).getNextStartedActivity();
                // An intent with no component asks the system, not the app, for a screen such as a
                // permission request; there is no class to build, so the walk ends here.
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

        /**
         * Prints visible views depth-first, indenting each level of children by two more spaces; a
         * hidden view's whole subtree is left out.
         */
        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String id = "";
            try {
                // Only positive ids can name resources; when getResourceEntryName can't resolve an
                // id, it throws and the view is printed without a name.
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
